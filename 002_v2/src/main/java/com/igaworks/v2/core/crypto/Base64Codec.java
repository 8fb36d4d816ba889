/*
 * Converts between bytes and standard Base64 text with '=' padding, using a 64-character alphabet
 * and a 128-entry reverse table that the static initializer builds once. Encoding goes from encode
 * to encodeToChars to encodeBytesToChars, and decoding from decode to decodeToBytes to
 * decodeChars. The String overloads convert with the platform default charset, through getBytes()
 * and new String(byte[]).
 */
package com.igaworks.v2.core.crypto;

/**
 * A utility class for Base64 encoding and decoding of long strings or
 * binary data.
 */
public class Base64Codec {
    
    /**
     * The index of each character is the 6-bit value it encodes, so alphabet[out0] maps a value
     * from 0 to 63 straight to its character.
     */
    private static char[] alphabet = new char[64];
    private static byte[] decodeTable;
    
    static {
        int charCounter = 0;
        
        // four ranges "AZ","az","09" and "+","/" make up the alphabet.
        for(char ch = 'A'; ch <= 'Z'; ch++)
            alphabet[charCounter++] = ch;
        for(char ch = 'a'; ch <= 'z'; ch++)
            alphabet[charCounter++] = ch;
        for(char ch = '0'; ch <= '9'; ch++)
            alphabet[charCounter++] = ch;
        alphabet[charCounter++] = '+';
        alphabet[charCounter++] = '/';
        
        // Create reverse lookup table
        // there are 128 ascii chars
        decodeTable = new byte[128];
        // Every slot starts as 0xff, which is -1 as a signed byte, so any ASCII character outside
        // the alphabet fails the b < 0 check in decodeChars.
        for(int i = 0; i < decodeTable.length; i++) {
            decodeTable[i] = (byte)0xff;
        }
        
        for(int i = 0; i < 64; i++) {
            // This fills in the reverse of alphabet: for example 'A' gives 0, 'a' gives 26, '0'
            // gives 52, '+' gives 62 and '/' gives 63.
            decodeTable[alphabet[i]] = (byte)i;
        }
    }
    
    /**
     * Encodes a String into its Base64 equivalent.
     * Returns an empty string for null or empty input.
     */
    public static String encode(String data) {
        // Null and "" both give "" and never reach getBytes, so null does not throw here.
        if(data == null || data.equals("")) {
            return "";
        }
        else {
            return new String(encodeToChars(data.getBytes()));
        }
    }
    
    
    public static char[] encodeToChars(byte[] inData)
    {
        return encodeBytesToChars(inData, inData.length);
    }
    
    /**
     * Only the first size bytes are encoded, so size can be smaller than inData.length; a size
     * larger than the array throws ArrayIndexOutOfBoundsException.
     */
    public static char[] encodeBytesToChars(byte[] inData,int size)
    {
        // outSize is the length without padding, and the array is rounded up to a multiple of 4.
        // For example, with size 1, outSize is (4+2)/3 = 2 and the array has 4 slots, so slots 2
        // and 3 become '=' and the output has the shape "xx==".
        int outSize = (size * 4 + 2) / 3;
        char[] outData = new char[((size + 2) / 3) * 4];
        
        int outPos = 0;
        int bytesRead = 0;
        int i = 0;
        while(bytesRead < size)
        {
            // Masking with 0xFF turns a negative Java byte into 0 to 255, so the shifts below do
            // not carry sign bits into the 6-bit groups.
            int in0 = inData[i++] & 0xFF; bytesRead++;
            // Missing trailing bytes count as zero, so out2 and out3 are still computed, and the
            // outSize check replaces them with '='.
            int in1 = 0; int in2 = 0;
            if(bytesRead < size)
            {
                in1 = inData[i++] & 0xFF; bytesRead++;
                if(bytesRead < size)
                {
                    in2 = inData[i++] & 0xFF; bytesRead++;
                }
            }
            
            int out0 = (in0 >>> 2);
            int out1 = ((in0 & 0x03) << 4) | (in1 >>> 4);
            int out2 = ((in1 & 0x0F) << 2) | (in2 >>> 6);
            int out3 = (in2 & 0x3F);
            
            outData[outPos++] = alphabet[out0];
            outData[outPos++] = alphabet[out1];
            // positions past the unpadded length are filled with '='
            outData[outPos] = outPos < outSize ? alphabet[out2] : '=';
            outPos++;
            outData[outPos] = outPos < outSize ? alphabet[out3] : '=';
            outPos++;
        }
        return outData;
    }
    
    
    public static String decode(String data) {
        return new String(decodeToBytes(data));
    }
    
    public static byte[] decodeToBytes(String encoded){
        return decodeChars(encoded.toCharArray());
    }
    /**
     * Decodes a Base64 encoded char array.
     * Takes a char array containing Base64-encoded data and returns
     * a byte-array representing that data.
     *
     * @param inData the Base64-encoded characters
     * @return Decoded binary data.
     */
    public static byte[] decodeChars(char[] inData){
        int len = inData.length;
        // Only padded input is accepted, so unpadded Base64 throws here; an empty array passes and
        // returns an empty byte array.
        if ((len % 4) != 0) {
            throw new IllegalArgumentException
                    ("Length of Base64 encoded input string is not a multiple of 4.");
        }
        while ((len > 0) && (inData[len - 1] == '=')) {
            len--;
        }
        // The '=' characters are already stripped. For example, "YWI=" leaves len 3 and outLen 9/4
        // = 2 bytes.
        int outLen = (len * 3) / 4;
        byte[] outBytes = new byte[outLen];
        int i = 0;
        int o = 0;
        int data1 = 0, data2 = 0, data3 = 0, data4 = 0;
        while (i < len) {
            // Collect four valid characters and convert to byte array.
            data1 = inData[i++];
            data2 = inData[i++];
            // A short final group is filled with 'A', which decodes to 0, so the unused bit
            // positions add only zero bits.
            data3 = ((i < len)) ? inData[i++] : 'A';
            data4 = ((i < len)) ? inData[i++] : 'A';
            
            // Characters above 127 are rejected first because they would index past the 128-entry
            // decodeTable.
            if ((data1 > 127) || (data2 > 127) || (data3 > 127)||(data4 > 127))
            {
                throw new IllegalArgumentException
                        ("Illegal character in Base64 encoded data.");
            }
            byte b1 = decodeTable[data1];
            byte b2 = decodeTable[data2];
            byte b3 = decodeTable[data3];
            byte b4 = decodeTable[data4];
            if ((b1 < 0) || (b2 < 0) || (b3 < 0) || (b4 < 0))
            {
                throw new IllegalArgumentException
                        ("Illegal character in Base64 encoded data.");
            }
            else {
                int sumChar = (b1 << 2 ) | ( b2 >>> 4);
                outBytes[o++] = (byte)sumChar;
                sumChar =  ((b2 & 0xf) << 4 )| (b3 >>> 2);
                // These breaks stop before writing bytes that came only from padding, which keeps
                // o within outLen.
                if (o >= outLen)
                    break;
                outBytes[o++] = (byte)sumChar;
                sumChar = ((b3 & 0x3) << 6) | (b4);
                if (o >= outLen)
                    break;
                outBytes[o++] = (byte)sumChar;
            }
        }
        return outBytes;
    }
    
    
    /**
     * The private constructor stops instances from being created; all members are static.
     */
    private Base64Codec() {
    }
}
