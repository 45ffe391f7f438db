/*
 * Stand-in server: the reading statistics, counted from the read status and read date
 * ("readDate", yyyy-MM-dd, recorded when a book is marked read) of each member's books.
 */
package com.selsatec.stub;

import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import static com.selsatec.stub.StandInServer.*;

final class ReadEndpoints {

    static void register(StandInServer srv) {
        // per member of the account: books read (status 1 or 2, with the date they were read) this month,
        // this year, ever
        srv.on("StatisticsBookStatusCount", p -> {
            String month = LocalDate.now().toString().substring(0, 7);
            String year = month.substring(0, 4);
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject m : srv.table("members")) {
                if (!s(m, "uid").equals(p.get("uid"))) continue;
                int all = 0, inMonth = 0, inYear = 0;
                for (JsonObject b : srv.table("books"))
                    if (s(b, "userId").equals(s(m, "uid")) && s(b, "memberId").equals(s(m, "memberid"))
                            && (s(b, "readStatus").equals("1") || s(b, "readStatus").equals("2"))
                            && !s(b, "readDate").isEmpty()) {
                        all++;
                        if (s(b, "readDate").startsWith(month)) inMonth++;
                        if (s(b, "readDate").startsWith(year)) inYear++;
                    }
                JsonObject row = new JsonObject();
                row.addProperty("uid", s(m, "uid"));
                row.addProperty("memberId", s(m, "memberid"));
                row.addProperty("memberName", s(m, "name"));
                row.addProperty("memberPhoto", s(m, "photo"));
                row.addProperty("readMonthCount", String.valueOf(inMonth));
                row.addProperty("readYearCount", String.valueOf(inYear));
                row.addProperty("readAllCount", String.valueOf(all));
                rows.add(row);
            }
            return root(rows);
        });
    }
}
