package com.vallerex.otp;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;
import com.vallerex.otp.utils.AppLogger;

public class TextCipher {

    private static final String INPUT_LONGER_THAN_KEY = "Input Longer than KEY, use longer KEY or shorter input!!!";

    private final FirebaseAnalytics analytics;
    private final AppLogger logger;

    /**
     * Creates the cipher with its logger and analytics client.
     */
    public TextCipher(Context context)
    {
        logger = new AppLogger(context);
        logger.logDebug("otp_Class", "TEST: 33");
        analytics = FirebaseAnalytics.getInstance(context);
    }

    /**
     * Decrypts a single character
     *
     * @param letter the encrypted character
     * @param cipher the cipher letter
     * @return decrypted character, with '-' turned into a space
     */
    private String decryptChar(char letter, char cipher)
    {
        int cipherInt = charToIndex(cipher);
        int plainInt = charToIndex(letter);
        plainInt -= cipherInt;
        if (plainInt < 0)
        {
            plainInt += 37;
        }
        String plain = indexToChar(plainInt % 37);
        return plain.equals("-") ? " " : plain;
    }

    /**
     * Method to encrypt a single character
     *
     * @param letter the letter to encrypt.
     * @param key    the cipher letter.
     * @return the encrypted character.
     */
    private String encryptChar(char letter, char key)
    {
        int k = charToIndex(key);
        int l = charToIndex(letter);
        l += k;
        return indexToChar(l % 37);
    }

    /**
     * Calculates a character based on the index
     *
     * @param i index of character
     * @return character
     */
    private String indexToChar(int i)
    {
        if ((i <= 26) && (i >= 1))
        {
            i += 64;
        }
        else if ((i <= 36) && (i >= 27))
        {
            i += 21;
        }
        else if ((i == 37) || (i == 0))
        {
            i = 45;
        }

        char c = (char) i;
        return Character.toString(c);
    }

    /**
     * Calculates a index based on the character
     *
     * @param c character to calculate index of.
     * @return index of character
     */
    private int charToIndex(char c)
    {
        int index;

        if ((c <= 'Z') && (c >= 'A'))
        {
            index = c - 64;
        }
        else if ((c <= '9') && (c >= '0'))
        {
            index = c - 21;
        }
        else if ((c == ' ') || (c == '-'))
        {
            index = 37;
        }
        else
        {
            // Error
            index = 99;
        }

        return index;
    }

    /**
     * Decrypts block of text based on the cipher text
     *
     * @param text text to decrypted
     * @param key  cipher text
     * @param offset position in cipher
     * @return decrypted text
     */
    public String decrypt(String text, String key, int offset)
    {
        Trace trace = FirebasePerformance.startTrace("decryptText");
        // Decrypt Traditional
        StringBuilder decrypted = new StringBuilder();

        if (text.length() + offset <= key.length())
        {
            for (int i = 0; i < text.length(); i++)
            {
                decrypted.append(decryptChar(text.charAt(i), key.charAt(i + offset)));
            }
        }
        else
        {
            decrypted = new StringBuilder(INPUT_LONGER_THAN_KEY);
        }

        trace.stop();

        return decrypted.toString();
    }

    /**
     * Encrypts a text based on the cipher text
     *
     * @param plaintext text to encrypted
     * @param key  cipher text
     * @param offset position in cipher
     * @return encrypted text
     */
    public String encrypt(String plaintext, String key, int offset)
    {
        Trace trace = FirebasePerformance.startTrace("encryptText");

        StringBuilder encrypted = new StringBuilder();

        if (plaintext.length() + offset <= key.length())
        {
            for (int i = 0; i < plaintext.length(); i++)
            {
                encrypted.append(encryptChar(plaintext.charAt(i), key.charAt(i + offset)));
            }
        }
        else
        {
            encrypted = new StringBuilder(INPUT_LONGER_THAN_KEY);
        }
        trace.stop();

        return encrypted.toString();
    }

    /**
     * Logs an event to firebase analytics
     *
     * @param event name of the event
     * @param type type for the event
     * @param what what the event is about
     */
    public void logEvent(String event, String type, String what) {
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        bundle.putString("what", what);
        analytics.logEvent(event, bundle);
    }

}
