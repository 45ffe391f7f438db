package com.selsatec;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selsatec.app.NoticeService;
import com.selsatec.app.R;
import com.selsatec.bean.Notice;
import com.selsatec.ui.FriendActivity;
import com.selsatec.ui.NewFriend;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FriendTest extends AppTest {

    /** The row views of a list once its adapter has rows. */
    private static View row(ListView list, int i) {
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > i);
        return list.getAdapter().getView(i, null, list);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The second account's member 5 (王小芳) asks member 1 (李明) to be friends. */
    private void requestFromSecondAccount() throws Exception {
        assertTrue(ac.addFriend("friend@example.com", "5", "reader@example.com", "1", "0").OK());
    }

    @Test
    public void acceptRequestInNewFriend() throws Exception {
        requestFromSecondAccount();
        login();
        assertEquals(Integer.valueOf(1), ac.queryMessageCount(user().getUid(), "1").get("root"));
        Activity nf = Robolectric.buildActivity(NewFriend.class).setup().get();
        View r = row((ListView) nf.findViewById(R.id.new_friend_list), 0);
        assertEquals("王小芳", text(r, R.id.name_text));
        r.findViewById(R.id.accept_button).performClick();
        waitFor(() -> "已添加".equals(text(r, R.id.relation_text)));
        assertEquals("已添加为好友", lastToast());
        assertEquals(Integer.valueOf(0), ac.queryMessageCount(user().getUid(), "1").get("root"));
    }

    @Test
    public void rejectRequestInNewFriend() throws Exception {
        requestFromSecondAccount();
        login();
        Activity nf = Robolectric.buildActivity(NewFriend.class).setup().get();
        View r = row((ListView) nf.findViewById(R.id.new_friend_list), 0);
        r.findViewById(R.id.reject_button).performClick();
        waitFor(() -> "已拒绝".equals(text(r, R.id.relation_text)));
        assertEquals("已拒绝添加请求", lastToast());
        assertEquals(View.GONE, r.findViewById(R.id.accept_button).getVisibility());
        assertEquals(0, ac.queryFriends(user().getUid(), "1", "1", true).getFriendRelations().stream()
                .filter(f -> "1".equals(f.getStatus()) && "5".equals(f.getSrcMember().getMemberid())).count());
    }

    @Test
    public void noticeOfNewRequestOpensNewFriend() throws Exception {
        login();
        NoticeService service = Robolectric.buildService(NoticeService.class).create().get();
        requestFromSecondAccount();
        Notice notice = ac.getUserNotice(user().getUid(), "1");
        Method m = NoticeService.class.getDeclaredMethod("notification", Context.class, Notice.class);
        m.setAccessible(true);
        m.invoke(service, service, notice);
        NotificationManager nm = (NotificationManager) ac.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("您有 1 个好友请求等待处理", n.tickerText);
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(NewFriend.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void friendsListOfAMember() {
        login();
        Activity fa = Robolectric.buildActivity(FriendActivity.class,
                new Intent().putExtra("uid", "friend@example.com").putExtra("memberId", "3")).setup().get();
        assertEquals("李明", text(row((ListView) fa.findViewById(R.id.lvUsers), 0), R.id.tvNick));
        assertEquals("城市公共书房", text(row((ListView) fa.findViewById(R.id.common_list), 0), R.id.tvNick));
    }
}
