/*
 * Holds the list of Member entries saved as JSON. The list is null until set, and the getter
 * returns the same list object, so edits to it change this model.
 */
package com.yr.gamesdk.bean;

import java.util.List;

/**账号列表（JSON保存）**/
public class MemberModel {
    private List<Member> memberList;

    public List<Member> getMemberList() {
        return memberList;
    }

    public void setMemberList(List<Member> memberList) {
        this.memberList = memberList;
    }
}
