/*
 * Keeps the list of saved login members as a fastjson-serialized MemberModel, encrypted through
 * RsaKeyStore and written to a cache file by CacheFileUtil. Every query re-reads, decrypts and
 * parses the whole file, so nothing is cached between calls. Every change loads the list, edits it
 * and rewrites the whole model. Saving a member moves the last-login flag to that member alone and
 * puts it at the end, and clearLastLogin removes the flag. If decryption fails, reads behave as if
 * no members were saved.
 */
package storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.yr.gamesdk.bean.Member;
import com.yr.gamesdk.bean.MemberModel;
import com.yr.gamesdk.utils.CacheFileUtil;
import com.yr.gamesdk.utils.ContextUtil;
import com.yr.gamesdk.utils.Utility;
import com.yr.gamesdk.utils.logger.SDKLoggerUtil;

import security.RsaKeyStore;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 保存的信息被RSA公钥加密过了。其中私钥已经保存在用户的设备里
 */
public class MemberStore {

    //账号用户
    public static final int USER_TYPE_ACCOUNT = 1;
    //快速登录用户
    public static final int USER_TYPE_QUICK = 2;
    //第三方登录用户
    public static final int USER_TYPE_THIRD_PARTY = 3;
    private static final String MEMBERS_KEY = "jsonMembers";
    private static SharedPreferences preferences = null;
    private static String fileName = "ju_info";
    private static volatile MemberStore instance = null;
    /**
     * Scratch list shared between methods: saveMember writes whatever updateMembers left here, so
     * updateMembers must run first.
     */
    private List<Member> members;


    private MemberStore() {
        init(ContextUtil.getApplicationContext());
    }

    /**
     * Same double-checked pattern as RsaKeyStore; the constructor needs ContextUtil to already
     * hold the application context.
     */
    public static MemberStore getInstance() {
        if (instance == null) {
            synchronized (MemberStore.class) {
                if (instance == null) {
                    instance = new MemberStore();
                }
            }
        }
        return instance;
    }

    private void init(Context context) {
        if (preferences == null) {
            preferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        }
    }

    /**
     * 保存用户信息到本地  也就是保存第一次保存账户密码的用户
     */


    public void addMember(String userName, String password) {
        saveMember(userName, password, USER_TYPE_ACCOUNT, false);
    }

    /**
     * With isOtherUserBinding, the password already stored for a matching name replaces the one
     * passed in. The entry then becomes an account-type member when that password is non-empty.
     */
    public void saveMember(String userName, String password, int userType, boolean isOtherUserBinding) {
        //生成新的用户
        updateMembers(userName, password, userType, isOtherUserBinding);
        //构建新的模型
        MemberModel model = new MemberModel();
        model.setMemberList(members);
        //写入到文件
        writeMembers(JSON.toJSONString(model));
    }


    /**
     * 获取用户信息
     */
    public List<Member> getMembers() {
        // Returns null rather than an empty list when the file is absent, cannot be decrypted, or
        // holds no members, so callers must null-check.
        String member_json = readMembers();
        if (!TextUtils.isEmpty(member_json)) {
            MemberModel model = JSON.parseObject(member_json, MemberModel.class);
            if (model != null) {
                List<Member> list = model.getMemberList();
                if (list != null && list.size() > 0) {
                    return list;
                }
            }
        }
        return null;
    }

    /**
     * 获取第一登录方式（账号）
     */
    public List<Member> getAccountMembers() {
        String member_json = readMembers();
        if (!TextUtils.isEmpty(member_json)) {
            MemberModel model = JSON.parseObject(member_json, MemberModel.class);
            if (model != null) {
                List<Member> list = model.getMemberList();
                // Null is returned only when nothing is stored; if members exist but none is an
                // account with both name and password, the result is an empty list.
                List<Member> accountsList = new ArrayList<>();
                if (list != null && list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        Member member = list.get(i);
                        if (member.getUserType() == USER_TYPE_ACCOUNT) {
                            if (!Utility.isNullOrEmpty(member.getUserName()) && !Utility.isNullOrEmpty(member.getUserPassword())) {
                                accountsList.add(member);
                            }
                        }
                    }
                    return accountsList;
                }
            }
        }
        return null;
    }

    /**
     * 更新用户组
     */
    private void updateMembers(String userName, String password, int userType, boolean isOtherUserBinding) {
        // Example: with stored [a(last), b], saving a clears both flags, removes a at index 0 and
        // appends a new a with the flag, giving [b, a(last)]. If a name occurs more than once,
        // only the last match is removed.
        int index = -1;
        members = getMembers();
        if (members != null) {
            for (int i = 0; i < members.size(); i++) {
                Member member = members.get(i);
                if (member.getUserName().equals(userName)) {
                    index = i;
                    if (isOtherUserBinding) {
                        password = member.getUserPassword();
                    }
                }
                // Runs for every member, matched or not, so after the append only the new entry is
                // flagged.
                member.setLastLogin(false);
            }
            if (index >= 0) {
                members.remove(index);
            }
        } else {
            members = new ArrayList<>();
        }


        Member member = new Member();
        member.setUserName(userName);
        member.setUserPassword(password);

        if (isOtherUserBinding && !TextUtils.isEmpty(password)) {
            userType = USER_TYPE_ACCOUNT;
        }
        member.setUserType(userType);
        member.setOtherUserBinding(isOtherUserBinding);
        member.setLastLogin(true);
        members.add(member);
    }


    /**
     * 删除用户
     */

    public void removeMember(String username) {
        // Reads the list fresh, drops entries with this name and rewrites the file even when
        // nothing matched. When nothing is stored, the model is written with a null list.
        members = getMembers();
        if (members != null && members.size() > 0) {
            for (int i = 0; i < members.size(); i++) {
                Member member = members.get(i);
                if (member.getUserName().equals(username)) {
                    SDKLoggerUtil.getLogger().e("remove user:" + member.getUserName());
                    members.remove(member);
                }
            }
        }
        MemberModel model = new MemberModel();
        model.setMemberList(members);
        writeMembers(JSON.toJSONString(model));
    }


    /**
     * 获取最后登录的用户
     */

    public Member getLastLoginMember() {
        List<Member> list = getMembers();
        if (list != null && list.size() > 0) {
            // Members are checked in stored order and the first flagged one wins. Account-type
            // entries missing a name or password are skipped, while other types qualify on the
            // flag alone.
            for (Member member : list) {
                if (member.getUserType() == USER_TYPE_ACCOUNT) {
                    if (!Utility.isNullOrEmpty(member.getUserName()) && !Utility.isNullOrEmpty(member.getUserPassword())) {

                    } else {
                        continue;
                    }
                }
                if (member.isLastLogin()) {
                    return member;
                }
            }
        }
        return null;
    }


    /**
     * Unlike getLastLoginMember, only account-type members with both name and password are
     * considered, as already filtered by getAccountMembers.
     */
    public Member getLastLoginAccount() {
        List<Member> list = getAccountMembers();
        if (list != null && list.size() > 0) {
            for (Member member : list) {
                boolean lastLogin = member.isLastLogin();
                if (lastLogin) {
                    if (!Utility.isNullOrEmpty(member.getUserName()) && !Utility.isNullOrEmpty(member.getUserPassword())) {
                        return member;
                    }
                }
            }
        }
        return null;
    }

    /**
     * 查找用户
     */
    public Member findMember(String userName) {
        List<Member> members = getMembers();
        if (members != null && members.size() > 0) {
            for (int i = 0; i < members.size(); i++) {
                Member member = members.get(i);
                if (member.getUserName().equals(userName)) {
                    return member;
                }
            }
        }
        return null;
    }

    /**
     * The flag is cleared on a parsed copy. The matching entry is removed from a freshly read list
     * and the copy is appended, so the member moves to the end and no member stays flagged.
     */
    public void clearLastLogin() {
        Member lastLoginMember = getLastLoginMember();
        if (lastLoginMember != null) {
            lastLoginMember.setLastLogin(false);
            List<Member> list = getMembers();
            int replaceIndex = -1;
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    Member member = list.get(i);
                    if (member.getUserName().equals(lastLoginMember.getUserName())) {
                        replaceIndex = i;
                        list.remove(replaceIndex);
                    }
                }
                list.add(lastLoginMember);
                MemberModel model = new MemberModel();
                model.setMemberList(list);
                writeMembers(JSON.toJSONString(model));
            } else {
                SDKLoggerUtil.getLogger().e("not user ");
            }
        } else {
            SDKLoggerUtil.getLogger().e("not last login user");
        }
    }


    private void writeMembers(String jsonData) {
        // The whole JSON is encrypted with the stored public key, then written as UTF-8 text to
        // the cache file.
        boolean status = CacheFileUtil.saveCacheText(fileName, RsaKeyStore.getInstance().encrypt(jsonData), "utf-8");
        SDKLoggerUtil.getLogger().e("save user info commit status:" + status);
    }

    private String readMembers() {
        // Returns an empty string, never null, when the file is empty or decryption fails;
        // getMembers treats that the same as no members.
        String pref_V = CacheFileUtil.loadCacheText(fileName, "utf-8");
        String pref_JSON = "";
        if (!Utility.isNullOrEmpty(pref_V)) {
            String decryptV = RsaKeyStore.getInstance().decrypt(pref_V);
            if (!Utility.isNullOrEmpty(decryptV)) {
                pref_JSON = decryptV;
            }
        } else {
            SDKLoggerUtil.getLogger().e("reader user info is null");
        }
        return pref_JSON;
    }


}
