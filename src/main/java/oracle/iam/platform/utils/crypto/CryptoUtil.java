package oracle.iam.platform.utils.crypto;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts the passwords the platform keeps encrypted: Base64 of a 16-byte IV
 * followed by the AES/CBC/PKCS5Padding cipher text, under the platform's key
 * (setting {@value #KEY}: the AES key, Base64).
 */
public final class CryptoUtil {

    /** The platform's AES key, Base64. */
    public static final String KEY = "oim.crypto.key";

    private CryptoUtil() {
    }

    /**
     * @param keyAlias the key to use; null for the platform's key
     */
    public static char[] getDecryptedPassword(String encrypted, String keyAlias) throws Exception {
        String key = System.getProperty(keyAlias == null ? KEY : keyAlias);
        if (key == null) {
            throw new IllegalStateException(KEY);
        }
        byte[] data = Base64.getDecoder().decode(encrypted);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Base64.getDecoder().decode(key), "AES"),
                new IvParameterSpec(data, 0, 16));
        byte[] plain = cipher.doFinal(data, 16, data.length - 16);
        CharBuffer chars = StandardCharsets.UTF_8.decode(ByteBuffer.wrap(plain));
        Arrays.fill(plain, (byte) 0);
        return Arrays.copyOf(chars.array(), chars.limit());
    }
}
