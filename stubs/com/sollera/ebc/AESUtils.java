// Stand-in for the app's own AESUtils: the shipped channel list stays hidden, so d decodes
// nothing and throws; ListActivity then keeps channelsList as it was given.
package com.sollera.ebc;

public class AESUtils {
    public static String d(String encrypted) throws Exception {
        throw new Exception("AESUtils stand-in: the channel list stays hidden");
    }
}
