package app.report.security.crypto;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts report packets sent over the socket: a random 16-byte IV followed by the packet under
 * AES-128/CTR with the key shared with the report server, so the ciphertext is as long as the
 * packet and the server can read the packet size from its first two bytes.
 */
public class CryptoHelper {
    public static final CryptoHelper INSTANCE = new CryptoHelper();

    /**
     * Key shared with the report server.
     */
    public static final byte[] KEY = "infoc-report-key".getBytes(StandardCharsets.US_ASCII);

    private final SecureRandom random = new SecureRandom();

    public byte[] encrypt(byte[] data) throws Exception {
        byte[] iv = new byte[16];
        random.nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(iv));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(iv);
        out.write(cipher.doFinal(data));
        return out.toByteArray();
    }
}
