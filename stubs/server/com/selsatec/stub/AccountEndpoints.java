/*
 * Stand-in server: accounts and their members.
 */
package com.selsatec.stub;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import static com.selsatec.stub.StandInServer.*;

final class AccountEndpoints {

    static void register(StandInServer srv) {
        // login: the account's user object when the password matches, else an empty "user"
        srv.on("QueryUser", p -> {
            JsonObject reply = new JsonObject();
            JsonObject user = new JsonObject();
            for (JsonObject u : srv.table("users"))
                if (s(u, "uid").equals(p.get("uid")) && s(u, "pwd").equals(p.get("pwd")))
                    user = u.deepCopy();
            reply.add("user", user);
            return reply;
        });
        // the members of an account
        srv.on("QueryMember", p -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject m : srv.table("members"))
                if (s(m, "uid").equals(p.get("uid")))
                    rows.add(m);
            return root(rows);
        });
        // a verification code for the account, sent by mail in the real service: here it goes to the log
        srv.on("VerifyCode", p -> {
            if (account(srv, p.get("uid")) == null) return result(false, "账号不存在");
            String code = String.format("%06d", new Random().nextInt(1000000));
            srv.data.addProperty("verifyCode:" + p.get("uid"), code);
            System.out.println("stand-in server: verification code for " + p.get("uid") + " is " + code);
            return result(true, "验证码已发送");
        });
        // checks the code; on success the result carries the key that allows setting a new password
        srv.on("CheckVerifyCode", p -> {
            String key = "verifyCode:" + p.get("uid");
            if (!srv.data.has(key) || !srv.data.get(key).getAsString().equals(p.get("code")))
                return result(false, "验证码错误");
            srv.data.remove(key);
            String resetKey = UUID.randomUUID().toString();
            srv.data.addProperty("resetKey:" + p.get("uid"), resetKey);
            JsonObject reply = result(true, "验证成功");
            reply.getAsJsonObject("result").addProperty("key", resetKey);
            return reply;
        });
        // sets the new password when the key matches
        srv.on("NewPass", p -> {
            String key = "resetKey:" + p.get("uid");
            JsonObject user = account(srv, p.get("uid"));
            if (user == null || !srv.data.has(key) || !srv.data.get(key).getAsString().equals(p.get("key")))
                return result(false, "修改密码失败");
            srv.data.remove(key);
            user.addProperty("pwd", p.get("pwd"));
            return result(true, "密码已修改，请重新登录");
        });
    }

    static JsonObject account(StandInServer srv, String uid) {
        for (JsonObject u : srv.table("users"))
            if (s(u, "uid").equals(uid))
                return u;
        return null;
    }
}
