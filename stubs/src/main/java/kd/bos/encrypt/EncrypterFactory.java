package kd.bos.encrypt;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the host platform's encrypter factory: AES over Base64 text, with the key derived
 * from the setting fsa.aes.key.
 */
public class EncrypterFactory {

    private EncrypterFactory() {
    }

    public static Encrypter getAesEncrypter() {
        return new Encrypter() {
            public String encrypt(String text) {
                return Base64.getEncoder().encodeToString(run(Cipher.ENCRYPT_MODE, text.getBytes(StandardCharsets.UTF_8)));
            }

            public String decrypt(String text) {
                return new String(run(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
            }
        };
    }

    private static byte[] run(int mode, byte[] input) {
        try {
            byte[] key = MessageDigest.getInstance("SHA-256")
                    .digest(System.getProperty("fsa.aes.key", "fsa-local").getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(Arrays.copyOf(key, 16), "AES"));
            return cipher.doFinal(input);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("AES failed: " + e.getMessage(), e);
        }
    }
}
