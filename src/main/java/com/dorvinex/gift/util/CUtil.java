package com.dorvinex.gift.util;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class CUtil {
    public static final String TAG = CUtil.class.getSimpleName();

    static {System.loadLibrary("cplfcs");}

    public static final char[] AES_NAME = new char[]{'A', 'E', 'S'};
    public static final char[] RSA_NAME = new char[]{'R', 'S', 'A'};
    public static final char[] RSA_PADDING_SUFFIX = new char[]{'/', 'E', 'C', 'B', '/', 'P', 'K', 'C', 'S', '1', 'P', 'a', 'd', 'd', 'i', 'n', 'g'};

    public static SecretKey createSecretKey(String alias, KeyStore keyStore, Context context) {
        try {
            KeyGenerator genr = KeyGenerator.getInstance(new String(AES_NAME));
            genr.init(256);
            SecretKey secretKey = genr.generateKey();
            KeyStore.ProtectionParameter protParam = new KeyStore.PasswordProtection(kpValueFromJNI().toCharArray());

            KeyStore.SecretKeyEntry keyStoreEntry =
                    new KeyStore.SecretKeyEntry(new SecretKeySpec(secretKey.getEncoded(), new String(AES_NAME)));
            keyStore.setEntry(alias, keyStoreEntry, protParam);

            if (saveKeyStore(keyStore, context)) {
                return secretKey;
            } else {
                return null;
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static boolean saveKeyStore(KeyStore ks, Context context) {
        boolean rVal = true;
        FileOutputStream fos = null;
        try {
            File dir = context.getFilesDir();
            File keyStore = new File(dir, "RKS");
            fos = new FileOutputStream(keyStore);
            ks.store(fos, kValueFromJNI().toCharArray());
        } catch (Exception e) {
            rVal = false;
            Log.e(TAG, "Failed to save keystore ");
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    Log.e(TAG, "Failed to close FileOutputStream");
                    rVal = false;
                }
            }
        }
        return rVal;
    }

    public static KeyStore loadKeyStore(Context context) {
        KeyStore keyStore = null;
        try {
            keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        } catch (Exception e) {
            return keyStore;
        }
        FileInputStream fis = null;
        try {
            File dir = context.getFilesDir();
            File aesStore = new File(dir, "RKS");
            if (!aesStore.exists()) {
                keyStore.load(null, kValueFromJNI().toCharArray());
            } else {
                fis = new FileInputStream(aesStore);
                keyStore.load(fis, kValueFromJNI().toCharArray());
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to load keystore", e);
            keyStore = null;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e3) {
                }
            }
        }
        return keyStore;
    }

    public native static String kValueFromJNI();

    public native static String kpValueFromJNI();

    public native static String pbValueFromJNI();

    public static SecretKey getSecretKey(String alias, Context context) {
        KeyStore keyStore = CUtil.loadKeyStore(context);
        SecretKey aesKey = null;
        if (keyStore != null) {
            KeyStore.SecretKeyEntry kse = null;
            try {
                Enumeration<String> aliases = keyStore.aliases();
                while (aliases.hasMoreElements()) {
                    String als = aliases.nextElement();
                }


                if (!keyStore.containsAlias(alias)) {
                    return createSecretKey(alias, keyStore, context);
                }
                kse = (KeyStore.SecretKeyEntry) keyStore.getEntry(alias, new KeyStore.PasswordProtection(kpValueFromJNI().toCharArray()));
            } catch (Exception e) {
                Log.e(TAG, "Failed to read keystore entry " + alias);
            }
            if (kse != null) {
                aesKey = kse.getSecretKey();
            }
        }
        return aesKey;
    }

    public static String encryptAes(String initialValue, String alias, Context context) {
        SecretKey key = getSecretKey(alias, context);
        String retVal = null;
        try {
            Cipher cipher = Cipher.getInstance(new String(AES_NAME));
            cipher.init(Cipher.ENCRYPT_MODE, key);

            byte[] cipherText = cipher.doFinal(initialValue.getBytes("UTF-8"));
            byte[] encoded = Base64.encode(cipherText, 0);
            retVal = new String(encoded);


        } catch (Exception e) {
            Log.e(TAG, "Failed to encrypt value for " + alias, e);
        }
        return retVal;
    }

    public static String decryptAes(String initialValue, String alias, Context context) {
        SecretKey key = getSecretKey(alias, context);
        String retVal = null;
        try {
            Cipher cipher = Cipher.getInstance(new String(AES_NAME));
            cipher.init(Cipher.DECRYPT_MODE, key);
            byte[] decoded = Base64.decode(initialValue.getBytes("UTF-8"), 0);
            byte[] cipherText = cipher.doFinal(decoded);

            retVal = new String(cipherText);
        } catch (Exception e) {
            Log.e(TAG, "Failed to decrypt value for " + alias, e);
        }
        return retVal;
    }

    public static String encryptRsa(String initialValue, PublicKey publicKey) {
        try {
            Cipher cipher = Cipher.getInstance(new String(RSA_NAME) + new String(RSA_PADDING_SUFFIX));
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);

            byte[] cipherText = processBlocks(initialValue.getBytes("UTF-8"), Cipher.ENCRYPT_MODE, cipher);

            byte[] encoded = Base64.encode(cipherText, 0);
            return new String(encoded);

        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static byte[] processBlocks(byte[] input, int mode, Cipher cipher) throws BadPaddingException, IllegalBlockSizeException {
        byte[] cipherText = new byte[]{};
        int blockSize = mode == Cipher.ENCRYPT_MODE ? 100 : 128;
        byte[] block = new byte[blockSize];

        for (int i = 0; i < input.length; i++) {

            if (i > 0 && i % blockSize == 0) {
                cipherText = concatBytes(cipherText, cipher.doFinal(block));
                int availableByte = input.length;
                block = new byte[(i + blockSize) > availableByte ? availableByte - i : blockSize];
            }
            block[i % blockSize] = input[i];

        }
        byte[] remaining =  cipher.doFinal(block);

        return concatBytes(cipherText, remaining);
    }

    private static byte[] concatBytes(byte[] cipherText,byte[] remaining){
        byte[] output = new byte[cipherText.length + remaining.length];
        for(int i=0;i<cipherText.length;i++){
            output[i] = cipherText[i];
        }

        for(int i=0;i<remaining.length;i++){
            output[cipherText.length +i] = remaining[i];
        }
        return output;
    }



    public static PublicKey parsePublicKey(String publicKeyStringConcat) throws NoSuchAlgorithmException, InvalidKeySpecException {
        List<BigInteger> bigIntegers = parseBigIntegers(publicKeyStringConcat);
        RSAPublicKeySpec spec = new RSAPublicKeySpec(bigIntegers.get(0), bigIntegers.get(1));

        KeyFactory factory = KeyFactory.getInstance(new String(RSA_NAME));
        return factory.generatePublic(spec);

    }

    public static List<BigInteger> parseBigIntegers(String publicKeyStringConcat) {
        String[] publicKeyStrings = publicKeyStringConcat.split(";");
        List<BigInteger> returnValue = new ArrayList<>();
        for (String keyString : publicKeyStrings) {
            byte[] bkey = Base64.decode(keyString, 0);
            returnValue.add(new BigInteger(bkey));
        }
        return returnValue;
    }

}
