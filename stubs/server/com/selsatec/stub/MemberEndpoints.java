/*
 * Stand-in server: adding, updating and deleting the members of an account.
 */
package com.selsatec.stub;

import com.google.gson.JsonObject;

import java.util.Map;

import static com.selsatec.stub.StandInServer.*;

final class MemberEndpoints {

    static void register(StandInServer srv) {
        // a new member of the account: not the default, not a public library, the account's library
        srv.on("AddMember", p -> {
            if (p.getOrDefault("name", "").isEmpty())
                return result(false, "姓名不能为空");
            JsonObject user = null;
            for (JsonObject u : srv.table("users"))
                if (s(u, "uid").equals(p.get("uid")))
                    user = u;
            if (user == null)
                return result(false, "用户不存在");
            JsonObject m = fields(p, "uid", "name", "sex");
            m.addProperty("memberid", srv.nextId("members", "memberid"));
            m.addProperty("photo", "http://api.booklib.example/IdushuServer/img/m" + s(m, "memberid") + ".png");
            m.addProperty("isdefault", "0");
            m.addProperty("isPublic", "0");
            m.addProperty("libname", s(user, "libname"));
            m.addProperty("libmotto", s(user, "libmotto"));
            m.addProperty("isDefaultFollow", "0");
            srv.insert("members", m);
            return result(true, "添加成功");
        });
        // name and sex of a member of the account
        srv.on("UpdateMember", p -> {
            JsonObject m = find(srv, p);
            if (m == null)
                return result(false, "成员不存在");
            if (p.getOrDefault("name", "").isEmpty())
                return result(false, "姓名不能为空");
            m.addProperty("name", p.get("name"));
            m.addProperty("sex", p.getOrDefault("sex", s(m, "sex")));
            return result(true, "保存成功");
        });
        // the default member stays
        srv.on("DeleteMember", p -> {
            JsonObject m = find(srv, p);
            if (m == null)
                return result(false, "成员不存在");
            if ("1".equals(s(m, "isdefault")))
                return result(false, "不能删除默认成员");
            srv.delete("members", m);
            return result(true, "删除成功");
        });
    }

    private static JsonObject find(StandInServer srv, Map<String, String> p) {
        for (JsonObject m : srv.table("members"))
            if (s(m, "uid").equals(p.get("uid")) && s(m, "memberid").equals(p.get("memberId")))
                return m;
        return null;
    }
}
