/*
 * Stand-in for the YY sign-in SDK (not the real SDK). It holds the accounts that a test or the
 * app's start command seeds, the pending picture and SMS codes, and the tickets handed out by
 * OpenUdbSdk.ExchangeTicketByte. Nothing is accepted without the right password and code.
 *
 * resCode values answered: 0 signed in, 1 picture code needed, 10 wrong picture code, 2 SMS code
 * needed (tokenType 8), 3 wrong account or password, 4 code or token refused.
 */
package com.yy.android.udbopensdk;

import com.yy.android.udbopensdk.entity.GetPicCodeAck;
import com.yy.android.udbopensdk.entity.LoginAck2;
import com.yy.android.udbopensdk.entity.SendSmsCodeAck2;
import com.yy.android.udbopensdk.utils.Base64Tools;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public final class StandInAccounts {

    private static final class Account {
        final String name;
        final String password;
        final long yyuid;
        boolean pictureCode;
        boolean smsCode;

        Account(String name, String password, long yyuid) {
            this.name = name;
            this.password = password;
            this.yyuid = yyuid;
        }
    }

    private static final SecureRandom RANDOM = new SecureRandom();

    private static final Map<String, Account> accounts = new HashMap<>();
    /** picId -> {account name, code}. */
    private static final Map<String, String[]> pictures = new HashMap<>();
    /** account name -> last SMS code sent. */
    private static final Map<String, String> smsCodes = new HashMap<>();
    /** Base64 ticket -> yyuid. */
    private static final Map<String, Long> tickets = new HashMap<>();
    private static final Set<Long> signedIn = new HashSet<>();
    private static String pendingPictureAccount;
    private static String pendingSmsAccount;

    private StandInAccounts() {
    }

    // ---- seeding and checks, for tests, the app's start command and the forum stand-in ----

    /** Adds an account, or replaces one of the same name (its code requirements are dropped). */
    public static synchronized void add(String account, String password, long yyuid) {
        accounts.put(account, new Account(account, password, yyuid));
    }

    /** A password login of this account then asks for a picture code. */
    public static synchronized void requirePictureCode(String account) {
        find(account).pictureCode = true;
    }

    /**
     * A password login of this account then asks for an SMS code, which GetSMSCodeByPwd sends
     * when given this account name and its password.
     */
    public static synchronized void requireSmsCode(String account) {
        find(account).smsCode = true;
    }

    /** The code shown on the account's current picture (as a person reads it), or null. */
    public static synchronized String pictureCode(String account) {
        for (String[] picture : pictures.values()) {
            if (picture[0].equals(account)) {
                return picture[1];
            }
        }
        return null;
    }

    /** The last SMS code sent for this account, or null if none is outstanding. */
    public static synchronized String lastSmsCode(String account) {
        return smsCodes.get(account);
    }

    /**
     * True once for a ticket that ExchangeTicketByte issued for this yyuid (as Base64Tools.encode
     * writes it); the ticket is then used up. False for another yyuid or an unknown or used
     * ticket.
     */
    public static synchronized boolean checkTicket(long yyuid, String otpBase64) {
        Long owner = otpBase64 == null ? null : tickets.get(otpBase64);
        if (owner == null || owner != yyuid) {
            return false;
        }
        tickets.remove(otpBase64);
        return true;
    }

    /** Forgets all accounts, codes, sign-ins and tickets. */
    public static synchronized void reset() {
        accounts.clear();
        pictures.clear();
        smsCodes.clear();
        tickets.clear();
        signedIn.clear();
        pendingPictureAccount = null;
        pendingSmsAccount = null;
    }

    /** The code shown on a picture (as a person reads it), or null. */
    public static synchronized String pictureCodeOf(String picId) {
        String[] picture = pictures.get(picId);
        return picture == null ? null : picture[1];
    }

    // ---- answers for the old SDK's UICalls: registering with a picture code ----

    /** A new picture id for registering (its code belongs to no account yet). */
    public static synchronized String newRegistrationPicture() {
        String id = hex(16);
        pictures.put(id, new String[]{"", digits(4)});
        return id;
    }

    /** The picture's bytes. */
    public static byte[] picture() {
        return png(100, 40);
    }

    /** Adds the account when the picture's code is right and the name is free; else why not. */
    public static synchronized String register(String picId, String code, String account, String password) {
        String[] picture = picId == null ? null : pictures.remove(picId);
        if (picture == null || !picture[0].isEmpty() || !picture[1].equals(code)) {
            return "验证码错误";
        }
        if (accounts.containsKey(account)) {
            return "通行证已被注册";
        }
        add(account, password, 5000000L + accounts.size() + 1);
        return null;
    }

    // ---- answers for OpenUdbSdk ----

    static synchronized LoginAck2 loginWithPassword(String account, String password) {
        Account a = check(account, password);
        if (a == null) {
            return new LoginAck2(3, "帐号或密码错误");
        }
        if (a.pictureCode) {
            return pictureAck(a, 1, "请输入验证码");
        }
        return passed(a);
    }

    static synchronized LoginAck2 loginWithPictureCode(String account, String password, String code,
                                                       String internalId) {
        Account a = account == null ? null : accounts.get(account);
        if (a == null) {
            return new LoginAck2(3, "帐号或密码错误");
        }
        String[] picture = internalId == null ? null : pictures.remove(internalId);
        if (picture == null || !picture[0].equals(account) || !picture[1].equals(code)) {
            return pictureAck(a, 10, "验证码错误");
        }
        if (pendingPictureAccount != null && pendingPictureAccount.equals(account)) {
            pendingPictureAccount = null;
        }
        if (check(account, password) == null) {
            return new LoginAck2(3, "帐号或密码错误");
        }
        return passed(a);
    }

    static synchronized LoginAck2 loginWithSmsCode(String code) {
        Account a = pendingSmsAccount == null ? null : accounts.get(pendingSmsAccount);
        if (a == null) {
            return new LoginAck2(4, "请先用帐号和密码登录");
        }
        String sent = smsCodes.get(a.name);
        if (sent == null || !sent.equals(code)) {
            return smsAck("短信验证码错误");
        }
        smsCodes.remove(a.name);
        pendingSmsAccount = null;
        return signIn(a);
    }

    static synchronized LoginAck2 loginWithToken() {
        return new LoginAck2(4, "动态口令验证失败");
    }

    /** A new picture for the pending picture-code login, or null if there is none. */
    static synchronized GetPicCodeAck refreshPicture() {
        Account a = pendingPictureAccount == null ? null : accounts.get(pendingPictureAccount);
        if (a == null) {
            return null;
        }
        return new GetPicCodeAck(newPicture(a), png(100, 40));
    }

    static synchronized SendSmsCodeAck2 sendSmsCode(String account, String password) {
        Account a = check(account, password);
        if (a == null) {
            return new SendSmsCodeAck2(3, "帐号或密码错误");
        }
        smsCodes.put(a.name, digits(6));
        return new SendSmsCodeAck2(0, "成功");
    }

    /** A new single-use ticket for a yyuid that signed in; empty bytes for any other yyuid. */
    static synchronized byte[] issueTicket(long yyuid) {
        if (!signedIn.contains(yyuid)) {
            return new byte[0];
        }
        byte[] otp = new byte[32];
        RANDOM.nextBytes(otp);
        tickets.put(Base64Tools.encode(otp), yyuid);
        return otp;
    }

    // ---- helpers ----

    private static Account find(String account) {
        Account a = accounts.get(account);
        if (a == null) {
            throw new IllegalArgumentException("unknown account: " + account);
        }
        return a;
    }

    private static Account check(String account, String password) {
        Account a = account == null ? null : accounts.get(account);
        return a != null && a.password.equals(password) ? a : null;
    }

    /** Password (and picture code, if asked) are right: ask for the SMS code or sign in. */
    private static LoginAck2 passed(Account a) {
        if (a.smsCode) {
            pendingSmsAccount = a.name;
            return smsAck("请输入短信验证码");
        }
        return signIn(a);
    }

    private static LoginAck2 smsAck(String info) {
        LoginAck2 ack = new LoginAck2(2, info);
        LoginAck2.DynamicTokenReq req = new LoginAck2.DynamicTokenReq();
        req.tokenType = 8;
        ack.dynamicTokenReqs.add(req);
        return ack;
    }

    private static LoginAck2 pictureAck(Account a, int resCode, String info) {
        LoginAck2 ack = new LoginAck2(resCode, info);
        ack.picId = newPicture(a);
        ack.picData = png(100, 40);
        return ack;
    }

    /** Makes a picture id with a new code for this account, replacing its earlier ones. */
    private static String newPicture(Account a) {
        Iterator<String[]> it = pictures.values().iterator();
        while (it.hasNext()) {
            if (it.next()[0].equals(a.name)) {
                it.remove();
            }
        }
        String id = hex(16);
        pictures.put(id, new String[]{a.name, digits(4)});
        pendingPictureAccount = a.name;
        return id;
    }

    private static LoginAck2 signIn(Account a) {
        signedIn.add(a.yyuid);
        LoginAck2 ack = new LoginAck2(0, "成功");
        ack.yyuid = a.yyuid;
        ack.loginData = new LoginAck2.LoginData();
        ack.loginData.cookie = "udb_l=" + hex(24) + "; udb_n=" + hex(32);
        return ack;
    }

    private static String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(RANDOM.nextInt(10));
        }
        return sb.toString();
    }

    private static String hex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    /** A plain light-grey RGB PNG of the given size. */
    private static byte[] png(int width, int height) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            for (int y = 0; y < height; y++) {
                raw.write(0); // filter: none
                for (int x = 0; x < width * 3; x++) {
                    raw.write(0xE0);
                }
            }
            Deflater deflater = new Deflater();
            deflater.setInput(raw.toByteArray());
            deflater.finish();
            ByteArrayOutputStream idat = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            while (!deflater.finished()) {
                idat.write(buf, 0, deflater.deflate(buf));
            }
            deflater.end();

            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream h = new DataOutputStream(ihdr);
            h.writeInt(width);
            h.writeInt(height);
            h.write(new byte[]{8, 2, 0, 0, 0}); // 8-bit RGB, deflate, no filter method, no interlace

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(out);
            d.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(d, "IHDR", ihdr.toByteArray());
            chunk(d, "IDAT", idat.toByteArray());
            chunk(d, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(DataOutputStream d, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes("US-ASCII");
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }
}
