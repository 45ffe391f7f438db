/*
 * Acts as the app's Application object and as the one gateway from screens to the server. Each
 * remote method builds key/value pairs through post, which ApiClient sends as a form, and then
 * turns the reply text into a bean or a map. Local state sits in two SharedPreferences files: one
 * for the logged-in user and the current member, the other for free-form settings and search
 * history. Both hold Gson JSON and are read back from the preferences on every call. In most
 * methods, errors already raised by ApiClient pass through unchanged, while bad replies become
 * parse-type AppExceptions; two Douban book endpoints are read directly and mapped onto the same
 * Book bean.
 */
package com.selsatec.app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.selsatec.app.net.ApiClient;
import com.selsatec.bean.BookLibInfoList;
import com.selsatec.bean.BookList;
import com.selsatec.bean.BookNoteInfoList;
import com.selsatec.bean.CommentList;
import com.selsatec.bean.FavoriteBookList;
import com.selsatec.bean.FriendRelationList;
import com.selsatec.bean.LibStatList;
import com.selsatec.bean.MemberList;
import com.selsatec.bean.NoteList;
import com.selsatec.bean.Notice;
import com.selsatec.bean.RankTypeList;
import com.selsatec.bean.Result;
import com.selsatec.bean.SearchTextList;
import com.selsatec.bean.StatisticsCountList;
import com.selsatec.bean.TweetLikeList;
import com.selsatec.bean.TweetList;
import com.selsatec.bean.User;
import com.selsatec.common.JsonUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

import static com.selsatec.bean.URLs.*;


/**
 * 全局应用程序类：保存登录信息、当前成员、配置，并访问服务器
 */
public class AppContext extends Application {

	/**
	 * The login user and the current member share this one preferences file under two separate
	 * keys.
	 */
	private static final String PREF_LOGIN = "login_info";
	/**
	 * A separate file used by getProperty, setProperty and removeProperty, and so also by the
	 * search history that callers store under keys of their own choosing.
	 */
	private static final String PREF_CONFIG = "app_config";
	private static final String KEY_USER = "user";
	private static final String KEY_CUR_MEMBER = "cur_member";

	/**
	 * A single Gson instance is reused for every serialise and parse step in this class.
	 */
	private final Gson gson = new Gson();

	@Override
	public void onCreate() {
		// ImageLoader has to be initialised once before any screen loads an image, so it is set up
		// here at process start with a pool of three download threads.
		super.onCreate();
		ImageLoader.getInstance().init(
				new ImageLoaderConfiguration.Builder(this).threadPoolSize(3).build());
	}

	/**
	 * 登录信息；未登录时为空的User
	 */
	public User getLoginInfo() {
		// The "{}" fallback makes Gson build a User whose fields are all null, so callers get an
		// object rather than null when nobody is logged in, and getLoginUid then returns null.
		return gson.fromJson(getSharedPreferences(PREF_LOGIN, Context.MODE_PRIVATE)
				.getString(KEY_USER, "{}"), User.class);
	}

	public void saveLoginInfo(User user) {
		// commit writes synchronously on the calling thread, so a getLoginInfo that follows sees
		// the new user.
		getSharedPreferences(PREF_LOGIN, Context.MODE_PRIVATE).edit()
				.putString(KEY_USER, gson.toJson(user)).commit();
	}

	public void cleanLoginInfo() {
		// Only the user entry is removed; the last saved current member stays in the same file and
		// getCurMember still returns it.
		getSharedPreferences(PREF_LOGIN, Context.MODE_PRIVATE).edit().remove(KEY_USER).commit();
	}

	public String getLoginUid() {
		return getLoginInfo().getUid();
	}

	/**
	 * 当前成员；没有时为空的Member
	 */
	public MemberList.Member getCurMember() {
		// With nothing saved, "{}" yields a Member whose fields are null. addBook and
		// addBookManual take memberId from here, so a missing member goes to the server as an
		// empty memberId field.
		return gson.fromJson(getSharedPreferences(PREF_LOGIN, Context.MODE_PRIVATE)
				.getString(KEY_CUR_MEMBER, "{}"), MemberList.Member.class);
	}

	public void saveCurMember(MemberList.Member member) {
		// Saved beside the user in the login file; getCurMember and both add-book calls read it
		// back later.
		getSharedPreferences(PREF_LOGIN, Context.MODE_PRIVATE).edit()
				.putString(KEY_CUR_MEMBER, gson.toJson(member)).commit();
	}

	public String getProperty(String key) {
		// Returns null when the key was never set; getHistorySearchText relies on that to start an
		// empty list.
		return getSharedPreferences(PREF_CONFIG, Context.MODE_PRIVATE).getString(key, null);
	}

	public void setProperty(String key, String value) {
		getSharedPreferences(PREF_CONFIG, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	public void removeProperty(String... keys) {
		// All keys are removed through one editor and saved with a single commit; called with no
		// keys, the commit changes nothing.
		SharedPreferences.Editor editor = getSharedPreferences(PREF_CONFIG, Context.MODE_PRIVATE).edit();
		for (String key : keys)
			editor.remove(key);
		editor.commit();
	}

	/**
	 * 表单参数：键值交替
	 */
	private static String post(String url, Object... keyValues) throws AppException {
		// A LinkedHashMap keeps the pairs in call order, so post(url, "uid", "u1", "pwd", "p")
		// sends the body uid=u1&pwd=p. A repeated key keeps its first position but takes the later
		// value. Arguments must come as key, value pairs, and every key must be a String.
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		for (int i = 0; i < keyValues.length; i += 2)
			params.put((String) keyValues[i], keyValues[i + 1]);
		return ApiClient.http_post(url, params);
	}

	/**
	 * 用户登录验证
	 */
	public User loginVerify(String uid, String pwd) throws AppException {
		// Errors from post are already AppExceptions and pass straight through; only an
		// IOException from parsing the reply is mapped here, to a network-type error, and the
		// methods below repeat this pattern.
		try {
			return User.parse(post(URL_LOGIN, "uid", uid, "pwd", pwd));
		} catch (IOException e) {
			throw AppException.network(e);
		}
	}

	/**
	 * 查询账号的成员
	 */
	public MemberList getMembers(String uid, String memberId, String name, boolean isRefresh)
			throws AppException {
		try {
			return MemberList.parse(post(URL_QUERY_MEMBER, "uid", uid, "memberId", memberId, "name", name));
		} catch (IOException e) {
			throw AppException.network(e);
		}
	}

	/**
	 * 账号的默认成员（isdefault为1）
	 */
	public MemberList.Member getDefaultMember(String uid, boolean isRefresh) throws AppException {
		// Scans the members in reply order and returns the first whose isdefault is "1". Failing
		// that it returns the first member seen, or null when the account has none; for members A
		// (isdefault 0) and B (isdefault 1), the loop remembers A and then returns B.
		MemberList.Member first = null;
		// memberId and name go out as empty form values.
		for (MemberList.Member m : getMembers(uid, "", "", isRefresh).getMemberList()) {
			if ("1".equals(m.getIsdefault()))
				return m;
			if (first == null)
				first = m;
		}
		return first;
	}

	/**
	 * 删除成员
	 */
	public Result deleteMember(String uid, String memberId) throws AppException {
		try {
			return Result.parse(post(URL_DELETE_MEMBER, "uid", uid, "memberId", memberId));
		} catch (IOException e) {
			throw AppException.network(e);
		}
	}

	/**
	 * 增加成员
	 */
	public Result addMember(MemberList.Member member) throws AppException {
		try {
			// Only uid, name and sex are sent; any member id already set on the object is not part
			// of this request.
			return Result.parse(post(URL_ADD_MEMBER, "uid", member.getUid(), "name", member.getName(),
					"sex", member.getSex()));
		} catch (IOException e) {
			throw AppException.network(e);
		}
	}

	/**
	 * 更新成员
	 */
	public Result updateMember(MemberList.Member member) throws AppException {
		try {
			// Unlike addMember, this also sends the member's id along with uid, name and sex.
			return Result.parse(post(URL_UPDATE_MEMBER, "uid", member.getUid(), "memberId",
					member.getMemberid(), "name", member.getName(), "sex", member.getSex()));
		} catch (IOException e) {
			throw AppException.network(e);
		}
	}

	/**
	 * 豆瓣图书服务的地址
	 */
	private static final String URL_DOUBAN_BOOK_ISBN = "http://api.douban.com/v2/book/isbn/";

	/**
	 * getBookFromDoubanBySearch adds the query string to this URL, while the ISBN URL above takes
	 * the ISBN appended directly as the last path segment.
	 */
	private static final String URL_DOUBAN_BOOK_SEARCH = "http://api.douban.com/v2/book/search";

	/**
	 * 通过豆瓣图书按ISBN查询图书；查不到（服务应答404）时抛出AppException
	 */
	public BookList.Book getBookFromDouban(String isbn, boolean isRefresh) throws AppException {
		try {
			// The ISBN is appended unencoded. A non-200 reply, such as 404 for an unknown ISBN,
			// arrives as an HTTP-type AppException, and the separate AppException clause keeps the
			// Exception clause from rewrapping it. A reply that is not a JSON object fails in
			// getAsJsonObject and becomes a parse error.
			return doubanBook(JsonParser.parseString(ApiClient.http_get(URL_DOUBAN_BOOK_ISBN + isbn))
					.getAsJsonObject());
		} catch (AppException e) {
			throw e;
		} catch (Exception e) {
			throw AppException.xml(e);
		}
	}

	/**
	 * 通过豆瓣图书按关键字查询图书，start从0开始
	 */
	public List<BookList.Book> getBookFromDoubanBySearch(String q, String start, String count,
			boolean isRefresh) throws AppException {
		List<BookList.Book> books = new ArrayList<BookList.Book>();
		try {
			// Only q is URL-encoded; start and count are appended exactly as given, e.g. "0" and
			// "20" for the first page of twenty.
			JsonObject reply = JsonParser.parseString(ApiClient.http_get(URL_DOUBAN_BOOK_SEARCH + "?q="
					+ URLEncoder.encode(q, "UTF-8") + "&start=" + start + "&count=" + count)).getAsJsonObject();
			// A reply with no books array makes this loop throw, which the Exception clause turns
			// into a parse error; an empty array gives an empty list.
			for (JsonElement e : reply.getAsJsonArray("books"))
				books.add(doubanBook(e.getAsJsonObject()));
		} catch (AppException e) {
			throw e;
		} catch (Exception e) {
			throw AppException.xml(e);
		}
		return books;
	}

	/**
	 * 豆瓣图书的字段对应到图书：作者以逗号相连，分类取第一个标签
	 */
	private static BookList.Book doubanBook(JsonObject o) {
		// Missing or JSON-null fields become empty strings through doubanText, so every field set
		// here is non-null. A field of an unexpected shape throws, and both callers report that as
		// a parse error.
		BookList.Book book = new BookList.Book();
		// Prefers isbn13; when it is missing or empty, isbn10 is used, and with both missing the
		// ISBN is empty.
		book.setIsbn(doubanText(o, "isbn13").length() > 0 ? doubanText(o, "isbn13") : doubanText(o, "isbn10"));
		book.setName(doubanText(o, "title"));
		StringBuilder author = new StringBuilder();
		// Names are joined by a bare comma with no space: ["A", "B"] gives "A,B", and a missing
		// author key gives an empty string.
		if (o.has("author"))
			for (JsonElement e : o.getAsJsonArray("author"))
				author.append(author.length() > 0 ? "," : "").append(e.getAsString());
		book.setAuthor(author.toString());
		book.setPress(doubanText(o, "publisher"));
		book.setPubDate(doubanText(o, "pubdate"));
		book.setPageCount(doubanText(o, "pages"));
		book.setContent(doubanText(o, "summary"));
		book.setIntroduction(doubanText(o, "author_intro"));
		book.setImgUrl(doubanText(o, "image"));
		book.setBuyPrice(doubanText(o, "price"));
		// Only the name of the first tag is kept; with no tags key or an empty array, the category
		// is empty.
		book.setCategory(o.has("tags") && o.getAsJsonArray("tags").size() > 0 ? doubanText(o
				.getAsJsonArray("tags").get(0).getAsJsonObject(), "name") : "");
		return book;
	}

	private static String doubanText(JsonObject o, String key) {
		// getAsString reads strings and numbers alike, so a numeric value such as pages 320
		// becomes "320"; a JSON object in the field throws instead.
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
	}

	/**
	 * 保存一本图书到当前成员的图书馆
	 */
	public Result addBook(BookList.Book book, BookLibInfoList.BookLibInfo bookLibInfo) throws AppException {
		try {
			// The member id comes from the stored current member, not from the arguments; book and
			// bookLibInfo travel as JSON text in two form fields.
			return Result.parse(post(URL_ADD_BOOK, "memberId", getCurMember().getMemberid(), "book",
					gson.toJson(book), "bookLibInfo", gson.toJson(bookLibInfo)));
		} catch (IOException e) {
			throw AppException.network(e);
		}
	}

	/**
	 * 手动录入的图书保存到当前成员的图书馆
	 */
	public Result addBookManual(BookList.Book book, BookLibInfoList.BookLibInfo bookLibInfo)
			throws AppException {
		try {
			// Same request shape as addBook, sent to the manual-entry endpoint.
			return Result.parse(post(URL_ADD_BOOK_MANUAL, "memberId", getCurMember().getMemberid(), "book",
					gson.toJson(book), "bookLibInfo", gson.toJson(bookLibInfo)));
		} catch (IOException e) {
			throw AppException.network(e);
		}
	}

	/**
	 * 更新藏书信息的字段：fileds为字段名与值的JSON，如{"remark":"..."}

	 */
	public Result updateBookLibInfoFiled(String uid, String isbn, String fileds) throws AppException {
		try {
			// fileds is forwarded verbatim, so the caller must already have built the JSON text.
			return Result.parse(post(URL_UPDATE_BOOK_LIB_INFO_FILED, "uid", uid, "isbn", isbn, "fileds", fileds));
		} catch (IOException e) {
			throw AppException.network(e);
		}
	}

	/**
	 * 获取更多图书详细信息：成员的藏书记录
	 */
	public BookLibInfoList getMoreBookDetail(String uid, String memberId, String isbn, boolean isRefresh)
			throws AppException {
		try {
			return BookLibInfoList.parse(post(URL_MORE_BOOK_DETAIL, "uid", uid, "memberId", memberId, "isbn", isbn));
		} catch (IOException e) {
			throw AppException.network(e);
		}
	}

	/**
	 * 根据isbn分页获取评论，pageIndex从1开始
	 */
	public CommentList getComments(String isbn, String pageIndex, String pageSize, boolean isRefresh)
			throws AppException {
		try {
			return CommentList.parse(post(URL_COMMENT_BY_ISBN, "isbn", isbn, "pageIndex", pageIndex,
					"pageSize", pageSize));
		} catch (IOException e) {
			throw AppException.network(e);
		}
	}

	/**
	 * 提交评论
	 */
	public Result AddComment(CommentList.Comment comment) throws AppException {
		try {
			// The whole comment object is serialised into a single form field named comment.
			return Result.parse(post(URL_ADD_COMMENT, "comment", gson.toJson(comment)));
		} catch (IOException e) {
			throw AppException.network(e);
		}
	}

	/**
	 * 保存历史搜索（按时间由远至近）
	 */
	public void saveSearchText(SearchTextList list, String key) throws AppException {
		// Replaces the whole list stored under key and saves it untrimmed; the cut to recent
		// entries happens only when getHistorySearchText reads it.
		setProperty(key, gson.toJson(list));
	}

	/**
	 * 最近count条历史搜索（按时间由远至近）
	 */
	public SearchTextList getHistorySearchText(int count, String key) throws AppException {
		String json = getProperty(key);
		// A key that was never saved starts from a new SearchTextList instead of parsing null.
		SearchTextList list = json == null ? new SearchTextList() : gson.fromJson(json, SearchTextList.class);
		List<SearchTextList.SearchText> searchs = list.getSearchs();
		// Keeps the last count entries, the newest ones. With 7 stored and count 5, subList(2, 7)
		// keeps entries 2 to 6; with count 10 the start clamps to 0 and all 7 remain. Copying into
		// a new ArrayList detaches the result from the parsed list, and count must not be
		// negative, or the start passes the end and subList throws.
		list.setSearchs(new ArrayList<SearchTextList.SearchText>(searchs.subList(Math.max(0, searchs.size() - count),
				searchs.size())));
		return list;
	}

	/**
	 * 清空历史搜索
	 */
	public void clearSearchTextList(String key) throws AppException {
		// Removes the stored JSON under this key from the config file.
		removeProperty(key);
	}

	/**
	 * 在成员自己的书库中按关键字查询图书
	 */
	public BookList getBooksBySearch(String uid, String memberId, String keyword, String category,
			boolean isRefresh) throws AppException {
		try {
			// keyword and category are passed through as given; http_post URL-encodes them into
			// the form body.
			return BookList.parse(post(URL_BOOKS_BY_SEARCH, "uid", uid, "memberId", memberId, "keyword", keyword,
					"category", category));
		} catch (IOException e) {
			throw AppException.network(e);
		}
	}

	/**
	 * 在好友的书库中按关键字查询图书
	 */
	public BookLibInfoList searchFriendBookLibInfos(String uid, String memberId, String keyword,
			boolean isRefresh) throws AppException {
		try {
			return BookLibInfoList.parse(post(URL_BOOKS_BY_SEARCH_FRIEND_BOOKLIBINFOS, "uid", uid, "memberId",
					memberId, "keyword", keyword));
		} catch (IOException e) {
			throw AppException.network(e);
		}
	}

	/**
	 * 获取成员藏书中的图书详细信息
	 */
	public BookList.Book getBookDetail(String uid, String memberId, String isbn, boolean isRefresh)
			throws AppException {
		BookList.Book book;
		try {
			// The reply is read as a map of Book objects and only root is taken, as in
			// {"root":{...}}. The Exception clause also covers an empty reply: Gson returns null
			// for it, and the get call then throws.
			book = gson.<HashMap<String, BookList.Book>> fromJson(
					post(URL_BOOK_DETAIL, "uid", uid, "memberId", memberId, "isbn", isbn),
					new TypeToken<HashMap<String, BookList.Book>>() {
					}.getType()).get("root");
		} catch (AppException e) {
			throw e;
		} catch (Exception e) {
			throw AppException.xml(e);
		}
		// A reply with root missing or null is reported as a parse error, so callers never receive
		// a null book.
		if (book == null)
			throw AppException.xml(new IllegalStateException("book not found: " + isbn));
		return book;
	}

	/**
	 * 修改图书读状态：type 0在读 1读完 2放弃 3未读
	 */
	public Result updateReadStatus(String type, String uid, String memberId, String isbn) throws AppException {
		try {
			return Result.parse(post(URL_UPDATE_READ_STATUS, "type", type, "uid", uid, "memberId", memberId,
					"isbn", isbn));
		} catch (IOException e) {
			throw AppException.network(e);
		}
	}

	/**
	 * 添加图书到心愿单
	 */
	public Result addFavoriteBook(BookList.Book book, FavoriteBookList.FavoriteBook favoriteBook)
			throws AppException {
		try {
			// No member id is added from the current member here; only the two JSON fields are
			// sent.
			return Result.parse(post(URL_ADD_FAVORITE_BOOK, "book", gson.toJson(book), "favoriteBook",
					gson.toJson(favoriteBook)));
		} catch (IOException e) {
			throw AppException.network(e);
		}
	}

	/**
	 * 发表微帖
	 */
	public Result postTweet(TweetList.Tweet tweet) throws AppException {
		try {
			return Result.parse(post(URL_POST_TWEET, "tweet", gson.toJson(tweet)));
		} catch (IOException e) {
			throw AppException.network(e);
		}
	}

	/**
	 * 查询写过某书笔记的成员及其笔记数，pageIndex从1开始
	 */
	public BookNoteInfoList queryBookNoteInfoByBook(String isbn, String pageIndex, boolean isRefresh)
			throws AppException {
		try {
			// Only pageIndex is sent; no page size goes with it.
			return BookNoteInfoList.parse(post(URL_BOOK_NOTE_INFO_BY_BOOK, "isbn", isbn, "pageIndex", pageIndex));
		} catch (IOException e) {
			throw AppException.network(e);
		}
	}

	/**
	 * 查询成员有笔记的图书及其笔记数
	 */
	public BookNoteInfoList queryBookNoteInfo(String uid, String memberId, boolean isRefresh)
			throws AppException {
		try {
			return BookNoteInfoList.parse(post(URL_QUERY_BOOK_NOTE_INFO, "uid", uid, "memberId", memberId));
		} catch (IOException e) {
			throw AppException.network(e);
		}
	}

	/**
	 * 查询成员在某书上的笔记
	 */
	public NoteList queryBookNotes(String uid, String memberId, String isbn, boolean isRefresh)
			throws AppException {
		try {
			return NoteList.parse(post(URL_QUERY_BOOK_NOTES, "uid", uid, "memberId", memberId, "isbn", isbn));
		} catch (IOException e) {
			throw AppException.network(e);
		}
	}

	/**
	 * 查询一条笔记
	 */
	public NoteList.Note queryNoteById(String noteId, boolean isRefresh) throws AppException {
		try {
			return NoteList.Note.parse(post(URL_QUERY_NOTE_BY_ID, "noteId", noteId));
		} catch (IOException e) {
			throw AppException.network(e);
		}
	}

	/**
	 * 删除笔记
	 */
	public Result deleteNote(String noteId) throws AppException {
		try {
			return Result.parse(post(URL_DELETE_NOTE, "noteId", noteId));
		} catch (IOException e) {
			throw AppException.network(e);
		}
	}

	/**
	 * 添加笔记
	 */
	public Result addNote(NoteList.Note note) throws AppException {
		try {
			return Result.parse(post(URL_ADD_NOTE, "note", gson.toJson(note)));
		} catch (IOException e) {
			throw AppException.network(e);
		}
	}

	/**
	 * 更新笔记
	 */
	public Result updateNote(NoteList.Note note) throws AppException {
		try {
			return Result.parse(post(URL_UPDATE_NOTE, "note", gson.toJson(note)));
		} catch (IOException e) {
			throw AppException.network(e);
		}
	}

	/**
	 * 查询动态：type为0好友动态、1我的动态、2我评论的动态、3我点赞的动态；每条为tweet、member、book三个Map
	 */
	public List<Map<String, Object>> getTweet(String uid, String memberId, String type, String page,
			String size, boolean isRefresh) throws AppException {
		try {
			// Only JSONException is mapped here; network and HTTP errors from post propagate with
			// their own AppException types.
			return JsonUtil.getListMap("root", post(URL_QUERY_FRIEND_TWEET, "uid", uid, "memberId", memberId,
					"type", type, "page", page, "size", size));
		} catch (JSONException e) {
			throw AppException.xml(e);
		}
	}

	/**
	 * 给动态点赞
	 */
	public Result tweetLike(TweetLikeList.TweetLike tweetLike) throws AppException {
		try {
			// Only the three ids are sent; any other fields of tweetLike are ignored.
			return Result.parse(post(URL_TWEET_LIKE, "tweetId", tweetLike.getTweetId(),
					"userId", tweetLike.getUserId(), "memberId", tweetLike.getMemberId()));
		} catch (IOException e) {
			throw AppException.network(e);
		}
	}

	/**
	 * 删除我的动态
	 */
	public Result deleteTweet(String tweetId) throws AppException {
		try {
			return Result.parse(post(URL_DELETE_TWEET, "tweetId", tweetId));
		} catch (IOException e) {
			throw AppException.network(e);
		}
	}

	/**
	 * 动态的评论，在"comments"下
	 */
	public Map<String, Object> getTweetComment(String tweetId, boolean isRefresh) throws AppException {
		try {
			Map<String, Object> map = new HashMap<String, Object>();
			// The list JsonUtil returns for the comments key is wrapped under the same key in a
			// new map, and the rest of the reply is dropped.
			map.put("comments", JsonUtil.getListMap("comments", post(URL_QUERY_TWEET_BY_ID, "tweetId", tweetId)));
			return map;
		} catch (JSONException e) {
			throw AppException.xml(e);
		}
	}

	/**
	 * 评论动态
	 */
	public Result addTweetComment(String tweetId, String uid, String memberId, String content)
			throws AppException {
		try {
			// The uid argument is sent under the form key userId.
			return Result.parse(post(URL_ADD_TWEET_COMMENT, "tweetId", tweetId, "userId", uid,
					"memberId", memberId, "commentContent", content));
		} catch (IOException e) {
			throw AppException.network(e);
		}
	}

	/**
	 * 分类统计：成员的藏书数、账号的藏书总量和各分类的数量（memberId为空时统计整个账号）
	 */
	public LibStatList getCateStat(String uid, String memberId, boolean isRefresh) throws AppException {
		try {
			return LibStatList.parse(post(URL_QUERY_CATE_STAT, "uid", uid, "memberId", memberId));
		} catch (IOException e) {
			throw AppException.network(e);
		}
	}

	/**
	 * 读书统计：在读、已读、心愿单的数量
	 */
	public LibStatList getReadStat(String uid, String memberId, boolean isRefresh) throws AppException {
		try {
			return LibStatList.parse(post(URL_QUERY_READ_STAT, "uid", uid, "memberId", memberId));
		} catch (IOException e) {
			throw AppException.network(e);
		}
	}

	/**
	 * 购书统计：本月入库、本年入库的数量
	 */
	public LibStatList getBuyStat(String uid, String memberId, boolean isRefresh) throws AppException {
		try {
			return LibStatList.parse(post(URL_QUERY_BUY_STAT, "uid", uid, "memberId", memberId));
		} catch (IOException e) {
			throw AppException.network(e);
		}
	}

	/**
	 * 删除账号中的一本图书
	 */
	public Result deleteBook(String uid, String isbn) throws AppException {
		try {
			return Result.parse(post(URL_DELETE_BOOK, "uid", uid, "isbn", isbn));
		} catch (IOException e) {
			throw AppException.network(e);
		}
	}

	/**
	 * 从成员的心愿单移除图书
	 */
	public Result deleteFavoriteBook(String uid, String memberId, String isbn) throws AppException {
		try {
			return Result.parse(post(URL_DELETE_FAVORITE_BOOK, "uid", uid, "memberId", memberId, "isbn", isbn));
		} catch (IOException e) {
			throw AppException.network(e);
		}
	}

	/**
	 * 更新图书馆信息（名称、格言），返回服务器保存的用户
	 */
	public User updateUserInfo(String uid, String libName, String libMotto) throws AppException {
		try {
			// The form keys are the lowercase libname and libmotto. Nothing is saved locally here;
			// storing the returned User through saveLoginInfo is up to the caller.
			return User.parse(post(URL_UPDATE_USER_INFO, "uid", uid, "libname", libName, "libmotto", libMotto));
		} catch (IOException e) {
			throw AppException.network(e);
		}
	}

	/**
	 * 按分类查询图书；category为"藏书"或"总藏书"时为全部图书，type为"member"（成员）或"uid"（整个账号）
	 */
	public BookList getBooksByCate(String uid, String memberId, String category, String type, boolean isRefresh)
			throws AppException {
		try {
			return BookList.parse(post(URL_BOOKS_BY_CATE, "uid", uid, "memberId", memberId, "category", category,
					"type", type));
		} catch (IOException e) {
			throw AppException.network(e);
		}
	}

	/**
	 * 按读书状态查询图书，readStatus如"0"或"1,2"
	 */
	public BookList getBooksByReadStatus(String uid, String memberId, String readStatus, boolean isRefresh)
			throws AppException {
		try {
			// readStatus may list several codes, e.g. "1,2", sent unsplit as one form field.
			return BookList.parse(post(URL_BOOKS_BY_READSTATUS, "uid", uid, "memberId", memberId, "readStatus",
					readStatus));
		} catch (IOException e) {
			throw AppException.network(e);
		}
	}

	/**
	 * 按读书状态和时段查询读过的图书，period：0本月 1本年 2全部
	 */
	public BookList getBooksByStatisticsStatus(String uid, String memberId, String readStatus, String period,
			boolean isRefresh) throws AppException {
		try {
			return BookList.parse(post(URL_BOOKS_BY_STATISTICS_STATUS, "uid", uid, "memberId", memberId,
					"readStatus", readStatus, "period", period));
		} catch (IOException e) {
			throw AppException.network(e);
		}
	}

	/**
	 * 成员心愿单中的图书
	 */
	public BookList getFavoriteBooks(String uid, String memberId, boolean isRefresh) throws AppException {
		try {
			return BookList.parse(post(URL_BOOKS_BY_FAVORITE, "uid", uid, "memberId", memberId));
		} catch (IOException e) {
			throw AppException.network(e);
		}
	}

	/**
	 * 入库的图书，period：0本月 1本年
	 */
	public BookList getBookBuyedList(String uid, String memberId, String period, boolean isRefresh)
			throws AppException {
		try {
			return BookList.parse(post(URL_LIB_BOOK_BUYED_LIST, "uid", uid, "memberId", memberId, "period", period));
		} catch (IOException e) {
			throw AppException.network(e);
		}
	}

	/**
	 * 我的排行榜-最新榜单：某来源(0网络 1尔雅 2推荐)的榜单及其图书，rankIds为选中的榜单id(逗号分隔，空为全部)
	 */
	public RankTypeList getRankBooks(String rankSrc, String rankIds, boolean isRefresh) throws AppException {
		try {
			return RankTypeList.parse(post(URL_LATEST_RANK_BOOKS, "rankSrc", rankSrc, "rankIds", rankIds));
		} catch (IOException e) {
			throw AppException.network(e);
		}
	}

	/**
	 * 我的排行榜-获取最新榜单栏目
	 */
	public RankTypeList getRankTypes(String rankSrc, String rankIds, boolean isRefresh) throws AppException {
		try {
			// Same form fields as getRankBooks, sent to the rank-types endpoint.
			return RankTypeList.parse(post(URL_LATEST_RANK_TYPES, "rankSrc", rankSrc, "rankIds", rankIds));
		} catch (IOException e) {
			throw AppException.network(e);
		}
	}

	/**
	 * 阅读统计：账号各成员本月、本年、全部读完的图书数
	 */
	public StatisticsCountList getStatisticsBookStatusCount(String uid, String memberId, boolean isRefresh)
			throws AppException {
		try {
			return StatisticsCountList.parse(post(URL_STATISTICS_BOOK_STATUS_COUNT, "uid", uid, "memberId", memberId));
		} catch (IOException e) {
			throw AppException.network(e);
		}
	}

	/**
	 * 查询成员的好友关系（type为0时只查好友请求）
	 */
	public FriendRelationList queryFriends(String uid, String memberId, String type, boolean isRefresh)
			throws AppException {
		try {
			return FriendRelationList.parse(post(URL_QUERY_FRIENDS, "uid", uid, "memberId", memberId, "type", type));
		} catch (IOException e) {
			throw AppException.network(e);
		}
	}

	/**
	 * 查询未处理的好友请求数量：root为数量
	 */
	public Map<String, Integer> queryMessageCount(String uid, String memberId) throws AppException {
		// post runs outside the try, so network and HTTP errors keep their own types and only the
		// Gson step maps to a parse error. Values must be numeric: {"root":3} parses, while a
		// non-numeric value fails.
		String json = post(URL_QUERY_MESSAGE_COUNT, "uid", uid, "memberId", memberId);
		try {
			return gson.fromJson(json, new TypeToken<Map<String, Integer>>() {
			}.getType());
		} catch (Exception e) {
			throw AppException.xml(e);
		}
	}

	/**
	 * 删除好友或取消关注
	 */
	public Result deleteFriend(String uid, String memberId, String tgtUid, String tgtMemberId)
			throws AppException {
		try {
			return Result.parse(post(URL_DELETE_FRIEND, "uid", uid, "memberId", memberId,
					"tgtUid", tgtUid, "tgtMemberId", tgtMemberId));
		} catch (IOException e) {
			throw AppException.network(e);
		}
	}

	/**
	 * 发送好友请求（对公共图书馆即为关注）
	 */
	public Result addFriend(String uid, String memberId, String tgtUid, String tgtMemberId, String isPublic)
			throws AppException {
		try {
			return Result.parse(post(URL_SEND_FRIEND_RESQUEST, "uid", uid, "memberId", memberId,
					"tgtUid", tgtUid, "tgtMemberId", tgtMemberId, "isPublic", isPublic));
		} catch (IOException e) {
			throw AppException.network(e);
		}
	}

	/**
	 * 同意好友请求
	 */
	public Result acceptFriend(String uid, String memberId, String tgtUid, String tgtMemberId)
			throws AppException {
		try {
			return Result.parse(post(URL_ACCEPT_FRIEND_REQUEST, "uid", uid, "memberId", memberId,
					"tgtUid", tgtUid, "tgtMemberId", tgtMemberId));
		} catch (IOException e) {
			throw AppException.network(e);
		}
	}

	/**
	 * 拒绝好友请求
	 */
	public Result rejectFriend(String uid, String memberId, String tgtUid, String tgtMemberId)
			throws AppException {
		try {
			return Result.parse(post(URL_REJECT_FRIEND_REQUEST, "uid", uid, "memberId", memberId,
					"tgtUid", tgtUid, "tgtMemberId", tgtMemberId));
		} catch (IOException e) {
			throw AppException.network(e);
		}
	}

	/**
	 * 按名称查找好友和图书馆
	 */
	public FriendRelationList searchFriends(String uid, String memberId, String keyword, boolean isRefresh)
			throws AppException {
		try {
			return FriendRelationList.parse(post(URL_SEARCH_FRIENDS, "uid", uid, "memberId", memberId,
					"keyword", keyword));
		} catch (IOException e) {
			throw AppException.network(e);
		}
	}

	/**
	 * 查询公共图书馆及与当前成员的关系
	 */
	public FriendRelationList queryPublicRelation(String uid, String memberId, boolean isRefresh)
			throws AppException {
		try {
			return FriendRelationList.parse(post(URL_QUERY_PUBLIC, "uid", uid, "memberId", memberId));
		} catch (IOException e) {
			throw AppException.network(e);
		}
	}

	/**
	 * 查询成员的动态、读书、好友等数量
	 */
	public Map<String, Object> getUserInfo(String uid, String memberId, boolean isRefresh) throws AppException {
		String json = post(URL_QUERY_USER_INFO, "uid", uid, "memberId", memberId);
		try {
			Map<String, String> info = JsonUtil.getObjProperties("root", json);
			// The String map is copied into a Map<String, Object>; when JsonUtil returns null, the
			// result stays null.
			return info == null ? null : new HashMap<String, Object>(info);
		} catch (Exception e) {
			throw AppException.xml(e);
		}
	}

	/**
	 * 查询用户通知（新的好友请求数）
	 */
	public Notice getUserNotice(String uid, String memberId) throws AppException {
		try {
			return Notice.parse(post(USER_NOTICE, "uid", uid, "memberId", memberId));
		} catch (IOException e) {
			throw AppException.network(e);
		}
	}

	/**
	 * 是否开启通知声音（设置项sound，默认开启）
	 */
	public boolean isAppSound() {
		// Read from the default preferences file, not from the app_config file that getProperty
		// uses; a missing "sound" key counts as on.
		return PreferenceManager.getDefaultSharedPreferences(this).getBoolean("sound", true);
	}

	/**
	 * 网页缓存：按key保存到缓存目录
	 */
	public void setDiskCache(String key, String value) throws IOException {
		// Each key gets its own file, cache_<key>.data, in the app cache directory, which the
		// system may clear. Writing replaces any earlier content as UTF-8, and the stream is
		// closed in finally even when write fails.
		FileOutputStream out = new FileOutputStream(new File(getCacheDir(), "cache_" + key + ".data"));
		try {
			out.write(value.getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}

	public String getDiskCache(String key) throws IOException {
		// Must build the same name as setDiskCache; a key never cached, or one whose file is gone,
		// returns null.
		File file = new File(getCacheDir(), "cache_" + key + ".data");
		if (!file.exists())
			return null;
		// The buffer is sized from the file length and filled in a loop, because a single read may
		// return fewer bytes than asked for.
		byte[] data = new byte[(int) file.length()];
		FileInputStream in = new FileInputStream(file);
		try {
			int n = 0;
			while (n < data.length)
				n += in.read(data, n, data.length - n);
		} finally {
			in.close();
		}
		return new String(data, "UTF-8");
	}

	/**
	 * 获取验证码：服务器把验证码发给账号
	 */
	public Result getVerifyCode(String uid) throws AppException {
		try {
			return Result.parse(post(URL_VERIFY_CODE, "uid", uid));
		} catch (IOException e) {
			throw AppException.network(e);
		}
	}

	/**
	 * 验证验证码：成功时result中带重设密码用的key
	 */
	public Map<String, String> checkVerifyCode(String uid, String code) throws AppException {
		try {
			// post runs inside this try, so the Exception clause also catches a network or HTTP
			// failure, which then comes out as a parse-type AppException.
			return JsonUtil.getObjProperties("result", post(URL_CHECK_VERIFY_CODE, "uid", uid, "code", code));
		} catch (Exception e) {
			throw AppException.xml(e);
		}
	}

	/**
	 * 设置新密码
	 */
	public Result resetPassWord(String uid, String pwd, String key) throws AppException {
		try {
			// key is the value found in checkVerifyCode's result map.
			return Result.parse(post(URL_NEW_PASS, "uid", uid, "pwd", pwd, "key", key));
		} catch (IOException e) {
			throw AppException.network(e);
		}
	}

	/**
	 * 修改密码：原密码与新密码
	 */
	public Result updatePassWord(String uid, String pwd, String newPwd) throws AppException {
		try {
			// Sends both the old and the new password to URL_RESET_PASS, whereas resetPassWord
			// sends a key to URL_NEW_PASS.
			return Result.parse(post(URL_RESET_PASS, "uid", uid, "pwd", pwd, "newPwd", newPwd));
		} catch (IOException e) {
			throw AppException.network(e);
		}
	}
}
