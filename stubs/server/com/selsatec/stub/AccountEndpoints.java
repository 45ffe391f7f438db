/*
 * Stand-in server: accounts and their members.
 */
package com.selsatec.stub;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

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
    }
}
