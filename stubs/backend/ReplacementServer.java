package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Stands in for the app's backend server (RemoteService.BASE_URL), which can't be had: it answers
 * every call of remote/RemoteService that the app makes (see shared/server-calls.md) from its own
 * data, kept in memory and seeded from a small JSON file (stubs/backend/data.json by default).
 * It listens on 127.0.0.1 only. Start it from the project's root as the README says, with
 * {@code mvn compile exec:java -Dexec.mainClass=backend.ReplacementServer -Dexec.args="8080 [dataFile]"},
 * or in a test with {@code ReplacementServer.start(0, null)} and point the app at getUrl().
 */
public class ReplacementServer {

    static final String DEFAULT_DATA_FILE = "stubs/backend/data.json";
    // The image host (RemoteService.NEWSPAPER_IMAGE_URL) can't be had either: its placeholders.
    static final String NEWSPAPER_IMAGE_PATH = "/newspaper_image/";
    static final String NEWSPAPER_IMAGE_DIR = "stubs/backend/newspaper_image";
    static final int PAGE_SIZE = 20;
    static final int RANKING_SIZE = 10;

    // Prices per unit: the numbers of Constant and of the buy screens (price = unit x buyCnt).
    static final int KEYWORD_BUY_UNIT = 50;
    static final int NO_AD_DATE_UNIT = 300;
    static final int KEYWORD_CNT_LIST_VIEW_UNIT = 300;
    static final int PACKAGE_BASIC_UNIT = 1000;
    static final int PACKAGE_PRO_UNIT = 2000;

    // ---------------------------------------------------------------- model (field = JSON key)

    static class Row {
        int seq;
        String title;
    }

    /** ArticleItem, plus kind (news category) and today (listed by the today screens). */
    static class Article extends Row {
        String type;
        String writing;
        String kind;
        String url;
        String imageUrl;
        String summary;
        String regDate;
        int viewCnt;
        boolean today;
    }

    /** MemberItem. Transient fields are server-side only. */
    static class Member {
        int seq;
        String deviceId;
        String name;
        int point;
        String fcmToken;
        String keywordExcept;
        int versionCode;
        String maxNoAdDate;
        String maxPackageDate;
        String maxPackageProDate;
        String maxKeywordCntListViewDate;
        int maxNewsKeywordCnt = 10;
        int maxNewsKeywordExceptCnt = 5;
        int maxCommKeywordCnt = 5;
        int maxShopKeywordCnt = 5;
        int maxFrontAdCnt = 1;
        boolean isAdmin;
        transient String lastYmd;
        transient String appVersionCode;
    }

    /** KeywordItem, plus the keyword's type (NEWS, COMM or SHOP). */
    static class Keyword {
        int seq;
        String deviceId;
        String type;
        String keyword;
    }

    static class Like {
        String deviceId;
        int articleSeq;
    }

    static class Scrap {
        int seq;
        String deviceId;
        String type;
        int otherSeq;
        String memo;
        String regDate;
    }

    /** ScrapItem: a scrap joined with its article. */
    static class ScrapOut {
        int seq;
        String type;
        String writing;
        String articleDate;
        int otherSeq;
        String deviceId;
        String title;
        String summary;
        String imageUrl;
        String url;
        String memo;
        boolean isLike;
        int viewCnt;
        String regDate;
    }

    static class Notice extends Row {
        String description;
        String url;
        int viewCnt;
    }

    static class Talk extends Row {
        String summary;
        String url;
    }

    /** LectureItem, the rows of the TV list. */
    static class Lecture extends Row {
        String summary;
        String url;
        String imageUrl;
        int viewCnt;
        int likeCnt;
    }

    static class Cafe extends Row {
        String url;
    }

    static class NewsPaper extends Row {
        String url;
        String imageName;
        int viewCnt;
    }

    static class Ad {
        int seq;
        String type;
        String title;
        String url;
        String imageUrl;
        String imageAlt;
        String summary;
        String writing;
        String newsDate;
        String search;
        String startDate;
        String endDate;
        String regDate;
        int viewCnt;
    }

    /** A code for extra keyword slots; type is NEWS or SHOP. */
    static class Code {
        String code;
        String type;
        int cnt;
    }

    /** First-come package sale: open while fewer than limit members hold the package. */
    static class PackageSale {
        int limit;
        String msg;
    }

    static class BuyState {
        boolean isBuy;
        int cnt;
        String msg;
    }

    static class Search {
        String type;
        String search;
        int cnt;
    }

    static class RankingOut {
        String search;
        int cnt;

        RankingOut(String search, int cnt) {
            this.search = search;
            this.cnt = cnt;
        }
    }

    static class KeywordCnt {
        String keyword;
        int cnt;

        KeywordCnt(String keyword, int cnt) {
            this.keyword = keyword;
            this.cnt = cnt;
        }
    }

    /** The data file. Every list may be left out. */
    static class Data {
        int startPoint = 1000;
        int latestVersionCode;
        List<Member> members = new ArrayList<>();
        List<Keyword> keywords = new ArrayList<>();
        List<Article> articles = new ArrayList<>();
        List<Like> likes = new ArrayList<>();
        List<Scrap> scraps = new ArrayList<>();
        List<Search> searches = new ArrayList<>();
        List<Notice> notices = new ArrayList<>();
        List<Talk> talks = new ArrayList<>();
        List<Lecture> tvs = new ArrayList<>();
        List<Cafe> cafes = new ArrayList<>();
        List<NewsPaper> newspapers = new ArrayList<>();
        List<Ad> ads = new ArrayList<>();
        List<Code> codes = new ArrayList<>();
        Map<String, PackageSale> packages = new HashMap<>();
    }

    static class BadRequest extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;

        BadRequest(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    static class Reply {
        final int status;
        final String contentType;
        final String body;

        Reply(int status, String contentType, String body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }
    }

    /** Form fields; an absent field reads as "". */
    static class Form {
        final Map<String, String> fields;

        Form(Map<String, String> fields) {
            this.fields = fields;
        }

        String s(String name) {
            String value = fields.get(name);
            return value == null ? "" : value;
        }

        int i(String name) {
            try {
                return Integer.parseInt(s(name).trim());
            } catch (NumberFormatException e) {
                throw new BadRequest(400, "bad number: " + name);
            }
        }
    }

    // ---------------------------------------------------------------- state

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Data data;
    private final Map<String, Member> members = new LinkedHashMap<>();
    // deviceId -> liked article seqs, oldest like first
    private final Map<String, LinkedHashSet<Integer>> likes = new HashMap<>();
    // "NEWS"/"COMM"/"SHOP" -> search -> count, in first-searched order
    private final Map<String, LinkedHashMap<String, Integer>> searchCnts = new HashMap<>();
    // code -> deviceIds that applied it
    private final Map<String, Set<String>> usedCodes = new HashMap<>();
    private final Set<String> usedPurchaseTokens = new HashSet<>();
    private int memberSeq;
    private int keywordSeq;
    private int scrapSeq;

    private HttpServer server;
    private ExecutorService executor;

    private ReplacementServer(Data data) {
        this.data = data;
        int maxSeq = 0;
        for (Article a : data.articles) {
            maxSeq = Math.max(maxSeq, a.seq);
        }
        for (Article a : data.articles) {
            if (a.seq <= 0) {
                a.seq = ++maxSeq;
            }
            a.type = nz(a.type).toUpperCase();
            a.writing = nz(a.writing);
            a.kind = nz(a.kind);
            a.title = nz(a.title);
            a.url = nz(a.url);
            a.imageUrl = nz(a.imageUrl);
            a.summary = nz(a.summary);
            a.regDate = nz(a.regDate);
        }
        for (Member m : data.members) {
            if (m.deviceId == null || m.deviceId.isEmpty()) {
                continue;
            }
            normalise(m);
            m.seq = ++memberSeq;
            members.put(m.deviceId, m);
        }
        for (Keyword k : data.keywords) {
            k.seq = ++keywordSeq;
            k.deviceId = nz(k.deviceId);
            k.type = nz(k.type).toUpperCase();
            k.keyword = nz(k.keyword);
        }
        for (Like like : data.likes) {
            likes.computeIfAbsent(like.deviceId, d -> new LinkedHashSet<>()).add(like.articleSeq);
        }
        for (Scrap s : data.scraps) {
            s.seq = ++scrapSeq;
            s.deviceId = nz(s.deviceId);
            s.type = nz(s.type).toUpperCase();
            s.memo = nz(s.memo);
            s.regDate = s.regDate == null ? now() : s.regDate;
        }
        for (Search s : data.searches) {
            searchCnts.computeIfAbsent(nz(s.type).toUpperCase(), t -> new LinkedHashMap<>()).merge(s.search, s.cnt, Integer::sum);
        }
    }

    // ---------------------------------------------------------------- public API

    /** Starts a server on 127.0.0.1:port (0 = a free port) with the given data file (null = default). */
    public static ReplacementServer start(int port, String dataFile) throws IOException {
        String path = dataFile == null ? DEFAULT_DATA_FILE : dataFile;
        Data data;
        try (Reader reader = Files.newBufferedReader(Paths.get(path), StandardCharsets.UTF_8)) {
            data = new Gson().fromJson(reader, Data.class);
        }
        if (data == null) {
            data = new Data();
        }
        fillEmptyLists(data);

        ReplacementServer s = new ReplacementServer(data);
        s.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        // One root context so the raw path reaches route() untouched, double slash included.
        s.server.createContext("/", s::handle);
        s.executor = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "replacement-server");
            t.setDaemon(true);
            return t;
        });
        s.server.setExecutor(s.executor);
        s.server.start();
        return s;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        String dataFile = args.length > 1 ? args[1] : null;
        ReplacementServer s = start(port, dataFile);
        System.out.println(s.getUrl());
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange exchange) throws IOException {
        String requested = exchange.getRequestURI().getPath();
        if ("GET".equalsIgnoreCase(exchange.getRequestMethod()) && requested.startsWith(NEWSPAPER_IMAGE_PATH)) {
            serveImage(exchange, requested.substring(NEWSPAPER_IMAGE_PATH.length()));
            return;
        }
        Reply reply;
        try {
            if (!"POST".equalsIgnoreCase(exchange.getRequestMethod())) {
                reply = text(405, "POST only");
            } else {
                Form form = new Form(parseForm(readBody(exchange.getRequestBody())));
                String path = exchange.getRequestURI().getRawPath();
                synchronized (this) {
                    reply = route(path, form);
                }
            }
        } catch (BadRequest e) {
            reply = text(e.status, e.getMessage());
        } catch (RuntimeException e) {
            reply = text(500, e.toString());
        }
        send(exchange, reply.status, reply.contentType, reply.body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
        exchange.close();
    }

    /** A newspaper's front page image by its imageName; a name it doesn't hold answers 404. */
    private void serveImage(HttpExchange exchange, String imageName) throws IOException {
        Path file = Paths.get(NEWSPAPER_IMAGE_DIR, imageName);
        boolean held = !imageName.contains("/") && !imageName.startsWith(".") && Files.isRegularFile(file);
        if (held) {
            send(exchange, 200, "image/png", Files.readAllBytes(file));
        } else {
            send(exchange, 404, "text/plain; charset=utf-8", "no such image".getBytes(StandardCharsets.UTF_8));
        }
    }

    private Reply route(String path, Form f) {
        switch (path) {
            // member
            case "/member/select": return selectMember(f);
            case "/member/fcm/token/update": member(f).fcmToken = f.s("fcmToken"); return ok();
            case "/member/name/update": member(f).name = f.s("name"); return ok();
            case "/member/cnt/select": return digits(members.size());
            case "/member/package/state/select": return json(packageState("basic"));
            case "/member/package/pro/state/select": return json(packageState("pro"));
            case "/member/keyword/except/update": member(f).keywordExcept = f.s("keywordExcept"); return ok();
            case "/member/point/insert": return insertPoint(f);
            case "/member/noaddate/buy/update":
                return buyDate(f, NO_AD_DATE_UNIT, null, (m, d) -> m.maxNoAdDate = d);
            case "/member/package/basic/buy/update":
                return buyDate(f, PACKAGE_BASIC_UNIT, "basic", (m, d) -> m.maxPackageDate = d);
            case "/member/package/pro/buy/update":
                return buyDate(f, PACKAGE_PRO_UNIT, "pro", (m, d) -> m.maxPackageProDate = d);
            case "/member/keywordcntlistview/buy/update":
                return buyDate(f, KEYWORD_CNT_LIST_VIEW_UNIT, null, (m, d) -> m.maxKeywordCntListViewDate = d);
            case "/news/keyword/buy/update": return buyCnt(f, (m, n) -> m.maxNewsKeywordCnt += n);
            case "/shop/keyword/buy/update": return buyCnt(f, (m, n) -> m.maxShopKeywordCnt += n);
            case "/member/keyword/except/buy/update": return buyCnt(f, (m, n) -> m.maxNewsKeywordExceptCnt += n);
            case "/news/keyword/cnt/update": return applyCode(f, "NEWS");
            case "/shop/keyword/cnt/update": return applyCode(f, "SHOP");

            // article lists
            case "/news/latest/list": return latest("NEWS", f);
            case "/comm/latest/list": return latest("COMM", f);
            case "/shop/latest/list": return latest("SHOP", f);
            case "/news/keyword/list": return newsKeyword(f);
            case "/news/latest/reading/list": return reading(f, false);
            case "/news/keyword/reading/list": return reading(f, true);
            case "/news/today/list": return today("NEWS", f);
            case "/comm/today/list": return today("COMM", f);
            case "/shop/today/list": return today("SHOP", f);
            case "/news/noti/list": return newsNoti(f);
            case "/news/my/like/list": return newsMyLike(f);
            case "/news/search/list": return newsSearch(f);
            case "/comm/my/list": return myList("COMM", f);
            case "/shop/my/list": return myList("SHOP", f);
            case "/news/search/ranking/list": return json(ranking("NEWS"));
            case "/comm/search/ranking/list": return json(ranking("COMM"));
            case "/shop/search/ranking/list": return json(ranking("SHOP"));
            case "/news/writer/list": return json(writers("NEWS"));
            case "/comm/writer/list": return json(writers("COMM"));
            case "/shop/writer/list": return json(writers("SHOP"));
            case "/news/keyword/cnt/list": return keywordCnt(f);

            // views and likes: the seq is unique over all types, so the path family is not checked
            case "/news/view/insert":
            case "/comm/view/insert":
            case "/shop/view/insert":
                article(f.i("newsSeq")).viewCnt++;
                return ok();
            case "/news/like/insert":
            case "/comm/like/insert":
            case "/shop/like/insert":
                return like(f, true);
            case "/news/like/delete":
            case "/comm/like/delete":
            case "/shop/like/delete":
                return like(f, false);

            // keywords
            case "/keyword/news/list": return json(keywords(f.s("deviceId"), "NEWS"));
            case "/keyword/comm/list": return json(keywords(f.s("deviceId"), "COMM"));
            case "/keyword/shop/list": return json(keywords(f.s("deviceId"), "SHOP"));
            case "/keyword/news/update": return updateKeywords(f, "NEWS");
            case "/keyword/comm/update": return updateKeywords(f, "COMM");
            // RemoteService spells the shop path with "//"; the single-slash form is accepted too
            // in case a client normalises it.
            case "/keyword//shop/update":
            case "/keyword/shop/update":
                return updateKeywords(f, "SHOP");

            // scraps
            case "/scrap/insert": return insertScrap(f);
            case "/scrap/list": return listScrap(f);
            case "/scrap/delete": return deleteScrap(f);
            case "/scrap/memo/update": scrap(f.i("seq")).memo = f.s("memo"); return ok();
            case "/scrap/memo/delete": scrap(f.i("seq")).memo = ""; return ok();

            // notices, talk, tv, cafe, newspapers
            case "/notice/list": return json(page(search(data.notices, f.s("search")), f.i("page")));
            case "/notice/view/update": find(data.notices, f.i("seq"), "notice").viewCnt++; return ok();
            // No stock news rows exist, so a view changes nothing.
            case "/stocknews/view/update": f.i("seq"); return ok();
            case "/talk/list": return json(page(search(data.talks, f.s("search")), f.i("page")));
            case "/tv/list": return json(page(search(data.tvs, f.s("search")), f.i("page")));
            case "/tv/view/update": find(data.tvs, f.i("seq"), "tv").viewCnt++; return ok();
            case "/cafe/list": return json(page(search(data.cafes, f.s("search")), f.i("page")));
            case "/newspaper/list": return json(search(data.newspapers, f.s("search")));
            case "/newspaper/view/update": find(data.newspapers, f.i("seq"), "newspaper").viewCnt++; return ok();

            // ads
            case "/ad/select": return selectAd();
            case "/ad/view/update": return adView(f);

            default: return text(404, "no such call: " + path);
        }
    }

    // ---------------------------------------------------------------- members and purchases

    private Reply selectMember(Form f) {
        Member m = member(f);
        m.lastYmd = f.s("ymd");
        m.appVersionCode = f.s("versionCode");
        // versionCode answers the latest app version the server announces, not the caller's.
        m.versionCode = data.latestVersionCode;
        return json(m);
    }

    /** The member of the form's deviceId, created with the starting points on first use. */
    private Member member(Form f) {
        String deviceId = f.s("deviceId");
        if (deviceId.isEmpty()) {
            throw new BadRequest(400, "no deviceId");
        }
        Member m = members.get(deviceId);
        if (m == null) {
            m = new Member();
            m.deviceId = deviceId;
            m.point = data.startPoint;
            normalise(m);
            m.seq = ++memberSeq;
            members.put(deviceId, m);
        }
        return m;
    }

    private static void normalise(Member m) {
        m.name = nz(m.name);
        m.fcmToken = nz(m.fcmToken);
        m.keywordExcept = nz(m.keywordExcept);
        m.maxNoAdDate = nz(m.maxNoAdDate);
        m.maxPackageDate = nz(m.maxPackageDate);
        m.maxPackageProDate = nz(m.maxPackageProDate);
        m.maxKeywordCntListViewDate = nz(m.maxKeywordCntListViewDate);
    }

    /** Takes unit x buyCnt points, refusing a price that differs or a balance that is short. */
    private Member charge(Form f, int unit) {
        Member m = member(f);
        int buyCnt = f.i("buyCnt");
        int buyPoint = f.i("buyPoint");
        if (buyCnt < 1 || buyPoint != unit * buyCnt) {
            throw new BadRequest(400, "price must be " + unit + " x buyCnt");
        }
        if (m.point < buyPoint) {
            throw new BadRequest(400, "not enough points: " + m.point);
        }
        m.point -= buyPoint;
        return m;
    }

    interface CntChange {
        void apply(Member m, int buyCnt);
    }

    interface DateChange {
        void apply(Member m, String maxDate);
    }

    private Reply buyCnt(Form f, CntChange change) {
        Member m = charge(f, KEYWORD_BUY_UNIT);
        change.apply(m, f.i("buyCnt"));
        return ok();
    }

    /** The screen computes maxDate (yyyy-MM-dd); it is stored as sent once the points are taken. */
    private Reply buyDate(Form f, int unit, String packageName, DateChange change) {
        String maxDate = f.s("maxDate");
        try {
            LocalDate.parse(maxDate);
        } catch (RuntimeException e) {
            throw new BadRequest(400, "maxDate must be yyyy-MM-dd");
        }
        if (packageName != null) {
            Member m = member(f);
            String held = "pro".equals(packageName) ? m.maxPackageProDate : m.maxPackageDate;
            if (!packageState(packageName).isBuy && !inDate(held)) {
                throw new BadRequest(400, "package sold out");
            }
        }
        change.apply(charge(f, unit), maxDate);
        return ok();
    }

    private BuyState packageState(String name) {
        PackageSale sale = data.packages.get(name);
        BuyState state = new BuyState();
        state.cnt = (int) members.values().stream()
                .filter(m -> inDate("pro".equals(name) ? m.maxPackageProDate : m.maxPackageDate))
                .count();
        state.isBuy = sale == null || state.cnt < sale.limit;
        state.msg = sale == null ? "" : nz(sale.msg);
        return state;
    }

    /** Adds the points of one store purchase; a purchase token already seen changes nothing. */
    private Reply insertPoint(Form f) {
        Member m = member(f);
        int point = f.i("point");
        String token = f.s("purchaseToken");
        if (point <= 0 || token.isEmpty()) {
            throw new BadRequest(400, "point and purchaseToken needed");
        }
        if (usedPurchaseTokens.add(token)) {
            m.point += point;
            return text(200, "OK");
        }
        return text(200, "ALREADY");
    }

    /** A known code adds its slots once per device (answers the count); a used one answers 0. */
    private Reply applyCode(Form f, String type) {
        Member m = member(f);
        String code = f.s("code").trim();
        Code found = data.codes.stream()
                .filter(c -> code.equals(c.code) && type.equalsIgnoreCase(c.type))
                .findFirst()
                .orElseThrow(() -> new BadRequest(400, "unknown code"));
        if (!usedCodes.computeIfAbsent(found.code, c -> new HashSet<>()).add(m.deviceId)) {
            return digits(0);
        }
        if ("NEWS".equals(type)) {
            m.maxNewsKeywordCnt += found.cnt;
        } else {
            m.maxShopKeywordCnt += found.cnt;
        }
        return digits(found.cnt);
    }

    // ---------------------------------------------------------------- articles

    private Reply latest(String type, Form f) {
        String search = f.s("search");
        String kind = f.s("kind");
        List<String> except = parts(f.s("except"));
        Set<String> writers = writerFilter(f.s("myWriting"));
        int lastSeq = f.i("lastSeq");
        int page = f.i("page");
        // Only page 0 is a new search; later pages of the same search are not counted again.
        if (!search.isEmpty() && page == 0) {
            searchCnts.computeIfAbsent(type, t -> new LinkedHashMap<>()).merge(search, 1, Integer::sum);
        }
        List<Article> rows = select(type, a -> (search.isEmpty() || a.title.contains(search))
                && (kind.isEmpty() || "전체".equals(kind) || kind.equals(a.kind))
                && !containsAny(a.title, except)
                && (writers == null || writers.contains(a.writing))
                && (lastSeq <= 0 || a.seq <= lastSeq));
        return articles(page(rows, page), f.s("deviceId"));
    }

    /** The keyword tab sends no except: the member's stored excluded keywords leave titles out. */
    private Reply newsKeyword(Form f) {
        Predicate<Article> keyword = keywordFilter(f.s("keyword"));
        Member m = members.get(f.s("deviceId"));
        List<String> except = parts(m == null ? "" : m.keywordExcept);
        Set<String> writers = writerFilter(f.s("myWriting"));
        int lastSeq = f.i("lastSeq");
        List<Article> rows = select("NEWS", a -> keyword.test(a)
                && !containsAny(a.title, except)
                && (writers == null || writers.contains(a.writing))
                && (lastSeq <= 0 || a.seq <= lastSeq));
        return articles(page(rows, f.i("page")), f.s("deviceId"));
    }

    /**
     * The reading screens pop from the end of the batch. currentSeq 0 answers the newest 20;
     * otherwise the 20 rows just above currentSeq, so the last one is the next to read.
     */
    private Reply reading(Form f, boolean byKeyword) {
        int currentSeq = f.i("currentSeq");
        String kind = f.s("kind");
        Predicate<Article> keyword = byKeyword ? keywordFilter(f.s("keyword")) : a -> true;
        List<String> except = parts(f.s("except"));
        Set<String> writers = writerFilter(f.s("myWriting"));
        List<Article> rows = select("NEWS", a -> keyword.test(a)
                && (kind.isEmpty() || "전체".equals(kind) || kind.equals(a.kind))
                && !containsAny(a.title, except)
                && (writers == null || writers.contains(a.writing))
                && (currentSeq <= 0 || a.seq > currentSeq));
        if (currentSeq <= 0) {
            rows = rows.subList(0, Math.min(PAGE_SIZE, rows.size()));
        } else {
            rows = rows.subList(Math.max(0, rows.size() - PAGE_SIZE), rows.size());
        }
        return articles(rows, f.s("deviceId"));
    }

    /** Today's lists are the articles flagged "today" in the data file. */
    private Reply today(String type, Form f) {
        return articles(page(select(type, a -> a.today), f.i("page")), f.s("deviceId"));
    }

    /**
     * Notification history: the NEWS articles whose title holds one of the device's saved news
     * keywords, i.e. what the alarms would have announced.
     */
    private Reply newsNoti(Form f) {
        String deviceId = f.s("deviceId");
        List<String> words = keywordStrings(deviceId, "NEWS");
        return articles(page(select("NEWS", a -> containsAny(a.title, words)), f.i("page")), deviceId);
    }

    /** The NEWS articles the device liked, most recent like first. */
    private Reply newsMyLike(Form f) {
        String deviceId = f.s("deviceId");
        List<Integer> seqs = new ArrayList<>(likes.getOrDefault(deviceId, new LinkedHashSet<>()));
        List<Article> rows = new ArrayList<>();
        for (int i = seqs.size() - 1; i >= 0; i--) {
            Article a = findArticle(seqs.get(i));
            if (a != null && "NEWS".equals(a.type)) {
                rows.add(a);
            }
        }
        return articles(page(rows, f.i("page")), deviceId);
    }

    private Reply newsSearch(Form f) {
        String search = f.s("search").trim();
        List<Article> rows = search.isEmpty() ? new ArrayList<>() : select("NEWS", a -> a.title.contains(search));
        return articles(page(rows, f.i("page")), "");
    }

    /** keywords is the total @a@b@; "@" (no keywords) matches nothing. */
    private Reply myList(String type, Form f) {
        List<String> words = parts(f.s("keywords"));
        return articles(page(select(type, a -> containsAny(a.title, words)), f.i("page")), f.s("deviceId"));
    }

    private List<RankingOut> ranking(String type) {
        List<RankingOut> rows = new ArrayList<>();
        searchCnts.getOrDefault(type, new LinkedHashMap<>()).forEach((s, c) -> rows.add(new RankingOut(s, c)));
        // Stable sort: equal counts keep first-searched order.
        rows.sort(Comparator.comparingInt((RankingOut r) -> r.cnt).reversed());
        return rows.subList(0, Math.min(RANKING_SIZE, rows.size()));
    }

    /** Distinct writers of the type, by name; isCheck stays false so the app's saved ticks win. */
    private List<JsonObject> writers(String type) {
        List<JsonObject> rows = new ArrayList<>();
        for (String writing : new TreeSet<>(select(type, a -> true).stream().map(a -> a.writing).collect(Collectors.toList()))) {
            JsonObject o = new JsonObject();
            o.addProperty("writing", writing);
            o.addProperty("isCheck", false);
            rows.add(o);
        }
        return rows;
    }

    /** One row per keyword of the total @a@b@: how many NEWS titles hold it. */
    private Reply keywordCnt(Form f) {
        List<KeywordCnt> rows = new ArrayList<>();
        for (String word : new LinkedHashSet<>(parts(f.s("keyword")))) {
            rows.add(new KeywordCnt(word, select("NEWS", a -> a.title.contains(word)).size()));
        }
        // A ranking: highest count first, equal counts in the order given.
        rows.sort(Comparator.comparingInt((KeywordCnt r) -> r.cnt).reversed());
        return json(rows);
    }

    private Reply like(Form f, boolean insert) {
        Member m = member(f);
        Article a = article(f.i("articleSeq"));
        LinkedHashSet<Integer> set = likes.computeIfAbsent(m.deviceId, d -> new LinkedHashSet<>());
        if (insert) {
            set.add(a.seq);
        } else {
            set.remove(a.seq);
        }
        return ok();
    }

    private List<Article> select(String type, Predicate<Article> filter) {
        return data.articles.stream()
                .filter(a -> type.equals(a.type) && filter.test(a))
                .sorted(Comparator.comparingInt((Article a) -> a.seq).reversed())
                .collect(Collectors.toList());
    }

    /** One keyword (title holds it) or a total @a@b@ (title holds any). */
    private static Predicate<Article> keywordFilter(String keyword) {
        if (keyword.startsWith("@")) {
            List<String> words = parts(keyword);
            return a -> containsAny(a.title, words);
        }
        return a -> !keyword.isEmpty() && a.title.contains(keyword);
    }

    /** myWriting 'A','B' as a set of writers; null means no filter. */
    private static Set<String> writerFilter(String myWriting) {
        if (myWriting.trim().isEmpty()) {
            return null;
        }
        Set<String> writers = new HashSet<>();
        for (String part : myWriting.split(",")) {
            String w = part.trim();
            if (w.length() >= 2 && w.startsWith("'") && w.endsWith("'")) {
                w = w.substring(1, w.length() - 1);
            }
            writers.add(w);
        }
        return writers;
    }

    private Reply articles(List<Article> rows, String deviceId) {
        Set<Integer> liked = likes.getOrDefault(deviceId, new LinkedHashSet<>());
        List<JsonObject> out = new ArrayList<>();
        for (Article a : rows) {
            JsonObject o = gson.toJsonTree(a).getAsJsonObject();
            o.addProperty("isLike", liked.contains(a.seq));
            out.add(o);
        }
        return json(out);
    }

    private Article findArticle(int seq) {
        return data.articles.stream().filter(a -> a.seq == seq).findFirst().orElse(null);
    }

    private Article article(int seq) {
        Article a = findArticle(seq);
        if (a == null) {
            throw new BadRequest(404, "no article " + seq);
        }
        return a;
    }

    // ---------------------------------------------------------------- keywords

    private List<Keyword> keywords(String deviceId, String type) {
        return data.keywords.stream()
                .filter(k -> k.deviceId.equals(deviceId) && k.type.equals(type))
                .collect(Collectors.toList());
    }

    private List<String> keywordStrings(String deviceId, String type) {
        return keywords(deviceId, type).stream().map(k -> k.keyword).collect(Collectors.toList());
    }

    /** keywords a@b@ replaces the device's whole set of that type ("" empties it). */
    private Reply updateKeywords(Form f, String type) {
        Member m = member(f);
        data.keywords.removeIf(k -> k.deviceId.equals(m.deviceId) && k.type.equals(type));
        for (String word : new LinkedHashSet<>(parts(f.s("keywords")))) {
            Keyword k = new Keyword();
            k.seq = ++keywordSeq;
            k.deviceId = m.deviceId;
            k.type = type;
            k.keyword = word;
            data.keywords.add(k);
        }
        return ok();
    }

    // ---------------------------------------------------------------- scraps

    /** Idempotent per (deviceId, type, otherSeq): one long press can arrive twice. */
    private Reply insertScrap(Form f) {
        Member m = member(f);
        Article a = article(f.i("otherSeq"));
        String type = f.s("type").toUpperCase();
        if (!type.equals(a.type)) {
            throw new BadRequest(400, "article " + a.seq + " is " + a.type);
        }
        boolean exists = data.scraps.stream()
                .anyMatch(s -> s.deviceId.equals(m.deviceId) && s.type.equals(type) && s.otherSeq == a.seq);
        if (!exists) {
            Scrap s = new Scrap();
            s.seq = ++scrapSeq;
            s.deviceId = m.deviceId;
            s.type = type;
            s.otherSeq = a.seq;
            s.memo = "";
            s.regDate = now();
            data.scraps.add(s);
        }
        return ok();
    }

    /** type is the spinner label; the newest scrap comes first. */
    private Reply listScrap(Form f) {
        String deviceId = f.s("deviceId");
        String label = f.s("type");
        String type;
        switch (label) {
            case "":
            case "전체": type = null; break;
            case "뉴스": type = "NEWS"; break;
            case "커뮤니티": type = "COMM"; break;
            case "알뜰구매": type = "SHOP"; break;
            default: type = label.toUpperCase();
        }
        Set<Integer> liked = likes.getOrDefault(deviceId, new LinkedHashSet<>());
        List<ScrapOut> rows = new ArrayList<>();
        for (int i = data.scraps.size() - 1; i >= 0; i--) {
            Scrap s = data.scraps.get(i);
            Article a = findArticle(s.otherSeq);
            if (!s.deviceId.equals(deviceId) || (type != null && !type.equals(s.type)) || a == null) {
                continue;
            }
            ScrapOut o = new ScrapOut();
            o.seq = s.seq;
            o.type = s.type;
            o.writing = a.writing;
            o.articleDate = a.regDate;
            o.otherSeq = a.seq;
            o.deviceId = s.deviceId;
            o.title = a.title;
            o.summary = a.summary;
            o.imageUrl = a.imageUrl;
            o.url = a.url;
            o.memo = s.memo;
            o.isLike = liked.contains(a.seq);
            o.viewCnt = a.viewCnt;
            o.regDate = a.regDate;
            rows.add(o);
        }
        return json(page(rows, f.i("page")));
    }

    private Reply deleteScrap(Form f) {
        Scrap s = scrap(f.i("seq"));
        if (!s.deviceId.equals(f.s("deviceId"))) {
            throw new BadRequest(404, "no scrap " + s.seq + " for this device");
        }
        data.scraps.remove(s);
        return ok();
    }

    private Scrap scrap(int seq) {
        return data.scraps.stream().filter(s -> s.seq == seq).findFirst()
                .orElseThrow(() -> new BadRequest(404, "no scrap " + seq));
    }

    // ---------------------------------------------------------------- notices, ads, other rows

    /** Rows whose title holds search ("" = all), seq DESC. */
    private static <T extends Row> List<T> search(List<T> rows, String search) {
        String s = search.trim();
        return rows.stream()
                .filter(r -> s.isEmpty() || nz(r.title).contains(s))
                .sorted(Comparator.comparingInt((T r) -> r.seq).reversed())
                .collect(Collectors.toList());
    }

    private static <T extends Row> T find(List<T> rows, int seq, String what) {
        return rows.stream().filter(r -> r.seq == seq).findFirst()
                .orElseThrow(() -> new BadRequest(404, "no " + what + " " + seq));
    }

    /** Of the ads running today, the least viewed one, so several ads take turns. */
    private Reply selectAd() {
        String today = LocalDate.now().toString();
        return data.ads.stream()
                .filter(a -> nz(a.startDate).compareTo(today) <= 0
                        && (nz(a.endDate).isEmpty() || a.endDate.compareTo(today) >= 0))
                .min(Comparator.comparingInt((Ad a) -> a.viewCnt).thenComparingInt(a -> a.seq))
                .map(this::json)
                .orElse(text(404, "no ad"));
    }

    private Reply adView(Form f) {
        int seq = f.i("adSeq");
        Ad ad = data.ads.stream().filter(a -> a.seq == seq).findFirst()
                .orElseThrow(() -> new BadRequest(404, "no ad " + seq));
        ad.viewCnt++;
        return ok();
    }

    // ---------------------------------------------------------------- helpers

    private static <T> List<T> page(List<T> rows, int page) {
        int from = page * PAGE_SIZE;
        if (page < 0 || from >= rows.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(rows.subList(from, Math.min(from + PAGE_SIZE, rows.size())));
    }

    /** Splits x@y@z on @, dropping empty parts. */
    private static List<String> parts(String s) {
        List<String> out = new ArrayList<>();
        for (String p : s.split("@")) {
            if (!p.isEmpty()) {
                out.add(p);
            }
        }
        return out;
    }

    private static boolean containsAny(String text, List<String> words) {
        for (String w : words) {
            if (text.contains(w)) {
                return true;
            }
        }
        return false;
    }

    /** A yyyy-MM-dd end date that is today or later. */
    private static boolean inDate(String date) {
        return !nz(date).isEmpty() && date.compareTo(LocalDate.now().toString()) >= 0;
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    private static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
    }

    private static void fillEmptyLists(Data d) {
        Data empty = new Data();
        if (d.members == null) d.members = empty.members;
        if (d.keywords == null) d.keywords = empty.keywords;
        if (d.articles == null) d.articles = empty.articles;
        if (d.likes == null) d.likes = empty.likes;
        if (d.scraps == null) d.scraps = empty.scraps;
        if (d.searches == null) d.searches = empty.searches;
        if (d.notices == null) d.notices = empty.notices;
        if (d.talks == null) d.talks = empty.talks;
        if (d.tvs == null) d.tvs = empty.tvs;
        if (d.cafes == null) d.cafes = empty.cafes;
        if (d.newspapers == null) d.newspapers = empty.newspapers;
        if (d.ads == null) d.ads = empty.ads;
        if (d.codes == null) d.codes = empty.codes;
        if (d.packages == null) d.packages = empty.packages;
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                fields.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            } catch (IllegalArgumentException e) {
                throw new BadRequest(400, "bad form encoding");
            }
        }
        return fields;
    }

    private static String readBody(InputStream in) throws IOException {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    private Reply json(Object o) {
        return new Reply(200, "application/json; charset=utf-8", gson.toJson(o));
    }

    private static Reply digits(int n) {
        return new Reply(200, "text/plain; charset=utf-8", Integer.toString(n));
    }

    private static Reply ok() {
        return text(200, "OK");
    }

    private static Reply text(int status, String body) {
        return new Reply(status, "text/plain; charset=utf-8", body);
    }
}
