/* Stand-in for the OA server, which can't be had (see the class comment below). */
package com.selritia.oa_school.stub;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A stand-in for the OA server, which can't be had. It speaks the app's binary TCP protocol and
 * serves address.xml and attachment files over HTTP, working on in-memory state seeded from
 * stubs/oa-data.json. Plain JVM program: JDK + gson only.
 *
 * TCP packet: 16-byte little-endian header (int packageLength incl. header, int serialNum,
 * int command, int commandType 1 = request / 2 = reply), then the body. Request body = 80-byte
 * session block (int 0, or a string, zero-padded) + fields; reply body = int result + fields.
 * Strings are int byte length + UTF-16LE (empty = int 0), bool 1 byte, long 8 bytes LE.
 * Each command is a {@link Handler} in a map; see register(...) in the constructor.
 *
 * Run: java -cp gson.jar:classes com.selritia.oa_school.stub.OaServer [tcpPort=9100] [httpPort=80] [dataFile]
 */
public class OaServer {

    // ---------------------------------------------------------------- result codes (BaseCommand)
    static final int OK = 1, RELOGIN = 101, LOAD_ERROR = 102, PARSE_ERROR = 203, DATA_EMPTY = 501,
            USER_PASSWORD_ERROR = 26002, NO_USER = 26007;

    /** Pending counter order of the 1009 reply, with the to-do type label shown by the app. */
    static final String[] PENDING_TYPES = {"notice", "mail", "message", "dispatch", "userWorkFlow",
            "infoBack", "workFlow", "im"};
    static final String[] PENDING_LABELS = {"公告", "邮件", "短信", "收文", "工作流程", "留言箱", "办公流程", "即时聊天"};

    // ---------------------------------------------------------------- seeded data (gson model)
    static class Data {
        String tcpHost = "127.0.0.1", fileRoot, updateMessage;
        MessageStub.Sms sms;
        List<Region> regions = new ArrayList<>();
        List<Area> areas = new ArrayList<>();
        List<Sys> systems = new ArrayList<>();
        List<Integer> modules = new ArrayList<>();
        List<NoticeStub.Notice> notices = new ArrayList<>();
        MailStub.Mails mail;
        PeopleStub.People people;
        List<Unit> units = new ArrayList<>();
        ReportStub.Reports reports;
        PlanStub.Plans plans;
        DispatchStub.Receipts receipts;
        List<Dept> departments = new ArrayList<>();
        List<Job> jobs = new ArrayList<>();
        List<Named> ranks = new ArrayList<>(), nations = new ArrayList<>(), degrees = new ArrayList<>(),
                parties = new ArrayList<>();
        List<User> users = new ArrayList<>();
        List<Item> items = new ArrayList<>();
        List<ScheduleStub.Schedule> schedules = new ArrayList<>();
        List<Named> scheduleTypes = new ArrayList<>();
        List<InfoBackStub.Msg> infoBacks = new ArrayList<>();
        List<ImStub.Talk> imQueue = new ArrayList<>();
        Map<String, List<Integer>> authorities = new HashMap<>(); // authority code -> user ids (263)
        List<SalaryStub.Salary> salaries; // monthly salaries (2142)
        CooperationStub.Seed cooperation; // task types, priorities, tasks (22401-22409)
        HuiyuanStub.Seed huiyuan; // towns, organics, members (22501-22505)
        YewuStub.Seed yewu; // work places, business cases (22601-22607)
        DocumentStub.Seed documents; // outgoing-document types, settings, file-number rules, documents (2191-21925)
        YdDocumentStub.Seed yangdong; // 阳东公文 documents and their steps (22751-22754)
        MyDocumentStub.Seed mydocument; // 我的公文 documents (22701-22702)
        WorkflowStub.Seed workflow; // form types, forms, nodes, flows (22101-22163)
        UserWorkflowStub.Seed userWorkflow; // work-flow forms, signets, flows (22201-22299)
    }
    static class Region { String name, platformKey, yxtPlatformKeys, oaPlatformKeys, versionCode, updateMessageUrl; }
    static class Area { long id, parentId = -1; String name; }
    static class Sys { long id, areaId; int type = 1, sendWay = 1, dataCycle; String name, site, startTime; boolean hasYXT, verification /* asks for a 2112 code at login */; }
    static class Unit { int id, superId = -1; long sysId; String name; }
    static class Dept { int id, unitId, parentId; String name; }
    static class Job { int id, rankId; String name; }
    static class Named { int id; String name; }
    static class Post { int departmentId, jobId; }
    static class User {
        int id, departmentId, jobId, nationId, degreeId, partyId;
        long sysId;
        String account, name, password /* lowercase hex MD5 */, sex, phone, telephone, mail, userNumber,
                employDate, photoPath;
        List<Post> otherJobs = new ArrayList<>();
    }
    /** An unread-able thing (notice, mail, ...) with its receivers and who has read it. */
    static class Item {
        int id;
        String type, title, priority = "一般";
        Set<Integer> receivers = new HashSet<>(), readBy = new HashSet<>();
    }

    static class Session {
        final String code; final User user; final Sys sys;
        Session(String code, User user, Sys sys) { this.code = code; this.user = user; this.sys = sys; }
    }

    // ---------------------------------------------------------------- wire helpers
    /** Reads request fields (after the session block). */
    public static final class In {
        private final ByteBuffer b;
        In(byte[] a, int off) { b = ByteBuffer.wrap(a, off, a.length - off).slice().order(ByteOrder.LITTLE_ENDIAN); }
        public int i() { return b.getInt(); }
        public long l() { return b.getLong(); }
        public boolean bool() { return b.get() != 0; }
        public String s() {
            int n = b.getInt();
            if (n <= 0) return "";
            if (n > b.remaining()) throw new BufferUnderflowException();
            byte[] x = new byte[n];
            b.get(x);
            return new String(x, StandardCharsets.UTF_16LE);
        }
        /** A file: int byte length + the bytes. */
        public byte[] f() { byte[] x = new byte[b.getInt()]; b.get(x); return x; }
    }

    /** Writes reply fields (after the result code). */
    public static final class Out {
        private final ByteArrayOutputStream o = new ByteArrayOutputStream();
        public Out i(int v) { for (int k = 0; k < 4; k++) o.write(v >>> (8 * k)); return this; }
        public Out l(long v) { for (int k = 0; k < 8; k++) o.write((int) (v >>> (8 * k))); return this; }
        public Out b(boolean v) { o.write(v ? 1 : 0); return this; }
        /** A file: int byte length + the bytes. */
        public Out f(byte[] v) { i(v.length); o.write(v, 0, v.length); return this; }
        public Out s(String v) {
            if (v == null || v.isEmpty()) return i(0);
            byte[] x = v.getBytes(StandardCharsets.UTF_16LE);
            i(x.length);
            o.write(x, 0, x.length);
            return this;
        }
        byte[] bytes() { return o.toByteArray(); }
    }

    /** One request: command number, its session (null for session-free commands), its fields. */
    public static final class Req {
        public final int command; final Session session; public final In in;
        Req(int command, Session session, In in) { this.command = command; this.session = session; this.in = in; }
    }

    /** Handles one command: reads r.in, writes the reply fields to out, returns the result code. */
    public interface Handler { int handle(Req r, Out out) throws Exception; }

    // ---------------------------------------------------------------- state
    final Data data;
    final Path filesDir;
    private final Map<Integer, Handler> handlers = new HashMap<>();
    private final Set<Integer> sessionFree = new HashSet<>();
    final Map<String, Session> sessions = new ConcurrentHashMap<>();
    /** Last verification code issued per "sysId/account" (2112). */
    private final Map<String, String> verificationCodes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    private ServerSocket serverSocket;
    private HttpServer http;
    private final Set<Socket> clients = ConcurrentHashMap.newKeySet();
    private volatile boolean running;

    OaServer(Data data, Path filesDir) {
        this.data = data;
        this.filesDir = filesDir;
        register(1001, false, this::login);
        register(204, false, this::searchSystems);
        register(1011, false, this::areaList);
        register(1012, false, this::systemList);
        register(2112, false, this::verificationCode);
        register(256, false, this::asksForCode);
        register(205, true, this::systemInfo);
        register(254, true, this::systemSetup);
        register(1005, true, (r, o) -> { o.s(fileRoot()); return OK; });
        register(1006, true, this::userInfo);
        register(266, true, this::userOtherInfo);
        register(267, true, this::userDetail);
        register(1009, true, this::pending);
        register(1002, true, (r, o) -> OK); // the dispatcher already answered 101 for a dead session
        register(1003, true, (r, o) -> { sessions.remove(r.session.code); return OK; });
        register(1004, true, (r, o) -> { o.s(fileRoot() + "OA.apk"); return OK; });
        register(242, true, (r, o) -> { r.in.i(); o.s(data.updateMessage); return OK; });
        // each module's commands: one class per module in this package, one line each
        new SystemStub(this);
        new NoticeStub(this);
        new MailStub(this);
        new InfoBackStub(this);
        new ImStub(this);
        new ReportStub(this);
        new PlanStub(this);
        new DispatchStub(this);
        new PeopleStub(this);
        new ScheduleStub(this);
        new MessageStub(this);
        new SalaryStub(this);
        new CooperationStub(this);
        new HuiyuanStub(this);
        new YewuStub(this);
        new DocumentStub(this);
        new YdDocumentStub(this);
        new MyDocumentStub(this);
        new WorkflowStub(this);
        new UserWorkflowStub(this);
    }

    /** Adds (or replaces) a command handler; sessionFree commands may come without a session code. */
    public void register(int command, boolean needsSession, Handler h) {
        handlers.put(command, h);
        if (needsSession) sessionFree.remove(command); else sessionFree.add(command);
    }

    // ---------------------------------------------------------------- start / stop
    public static OaServer start(int tcpPort, int httpPort) throws IOException {
        return start(tcpPort, httpPort, Paths.get(System.getProperty("oa.stub.data", "stubs/oa-data.json")));
    }

    /** Starts on the given ports (0 = any free port); attachments are served from dataFile's sibling "files". */
    public static OaServer start(int tcpPort, int httpPort, Path dataFile) throws IOException {
        Data d;
        try (Reader r = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
            d = new Gson().fromJson(r, Data.class);
        }
        Path parent = dataFile.toAbsolutePath().getParent();
        OaServer s = new OaServer(d, parent.resolve("files"));
        s.serverSocket = new ServerSocket(tcpPort);
        try {
            s.startHttp(httpPort);
        } catch (IOException e) {
            s.serverSocket.close();
            throw e;
        }
        s.running = true;
        Thread t = new Thread(s::acceptLoop, "oa-stub-accept");
        t.setDaemon(true);
        t.start();
        return s;
    }

    public int getTcpPort() { return serverSocket.getLocalPort(); }

    public int getHttpPort() { return http.getAddress().getPort(); }

    public void stop() {
        running = false;
        try { serverSocket.close(); } catch (IOException ignored) { }
        for (Socket c : clients) try { c.close(); } catch (IOException ignored) { }
        if (http != null) http.stop(0);
    }

    public static void main(String[] args) throws Exception {
        int tcp = args.length > 0 ? Integer.parseInt(args[0]) : 9100;
        int httpPort = args.length > 1 ? Integer.parseInt(args[1]) : 80;
        OaServer s = args.length > 2 ? start(tcp, httpPort, Paths.get(args[2])) : start(tcp, httpPort);
        System.out.println("OA stand-in server: TCP " + s.getTcpPort() + ", HTTP " + s.getHttpPort());
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- TCP
    private void acceptLoop() {
        while (running) {
            try {
                Socket c = serverSocket.accept();
                clients.add(c);
                Thread t = new Thread(() -> serve(c), "oa-stub-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (running) e.printStackTrace();
            }
        }
    }

    /** Serves many requests on one connection until the client closes it. */
    private void serve(Socket c) {
        try (Socket sock = c) {
            DataInputStream in = new DataInputStream(sock.getInputStream());
            OutputStream out = sock.getOutputStream();
            byte[] header = new byte[16];
            while (true) {
                try {
                    in.readFully(header);
                } catch (EOFException eof) {
                    return;
                }
                ByteBuffer h = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
                int length = h.getInt(), serial = h.getInt(), command = h.getInt();
                if (length < 16 || length > (64 << 20)) return; // not our protocol
                byte[] body = new byte[length - 16];
                in.readFully(body);
                byte[] reply = dispatch(command, body);
                ByteBuffer p = ByteBuffer.allocate(16 + reply.length).order(ByteOrder.LITTLE_ENDIAN);
                p.putInt(16 + reply.length).putInt(serial).putInt(command).putInt(2).put(reply);
                out.write(p.array());
                out.flush();
            }
        } catch (IOException e) {
            if (running) System.err.println("[oa-stub] connection closed: " + e);
        } finally {
            clients.remove(c);
        }
    }

    /** Body in, reply body (int result + fields) out. */
    synchronized byte[] dispatch(int command, byte[] body) {
        Out out = new Out();
        int result;
        try {
            Handler h = handlers.get(command);
            if (body.length < 80) {
                result = PARSE_ERROR;
            } else if (h == null) {
                result = LOAD_ERROR;
            } else {
                Session session = sessions.get(sessionCode(body));
                if (session == null && !sessionFree.contains(command)) {
                    result = RELOGIN;
                } else {
                    result = h.handle(new Req(command, session, new In(body, 80)), out);
                }
            }
        } catch (BufferUnderflowException | IllegalArgumentException e) {
            result = PARSE_ERROR;
            out = new Out();
        } catch (Exception e) {
            e.printStackTrace();
            result = LOAD_ERROR;
            out = new Out();
        }
        System.out.println("[oa-stub] " + command + " -> " + result);
        byte[] fields = out.bytes(); // handlers write fields only on success, except login's failure info
        return ByteBuffer.allocate(4 + fields.length).order(ByteOrder.LITTLE_ENDIAN).putInt(result).put(fields).array();
    }

    /** The session code in the 80-byte block ("" when it holds int 0). */
    private static String sessionCode(byte[] body) {
        In in = new In(body, 0);
        int n = in.i();
        if (n <= 0 || n > 76) return "";
        return new String(body, 4, n, StandardCharsets.UTF_16LE);
    }

    // ---------------------------------------------------------------- commands
    /** 1001 login: long sysId, s user, s password (MD5 hex or plain), s imsi, s verificationCode
     *  -> bool loginState, s onlineCode, s errorMessage (also written on 26002; a system that asks for a
     *  code refuses a missing or wrong one, a given code must be the last 2112 issued). */
    private int login(Req r, Out o) {
        long sysId = r.in.l();
        String account = r.in.s(), password = r.in.s();
        r.in.s(); // imsi: not checked
        String code = r.in.s();
        User u = findUser(sysId, account);
        if (u == null || !(password.equalsIgnoreCase(u.password) || md5(password).equalsIgnoreCase(u.password))) {
            o.b(false).s("").s("用户名或密码错误");
            return USER_PASSWORD_ERROR;
        }
        if ((findSys(u.sysId).verification || !code.isEmpty())
                && !code.equals(verificationCodes.get(u.sysId + "/" + u.account))) {
            o.b(false).s("").s("验证码错误");
            return USER_PASSWORD_ERROR;
        }
        String online = UUID.randomUUID().toString().replace("-", "");
        sessions.put(online, new Session(online, u, findSys(u.sysId)));
        o.b(true).s(online).s("");
        return OK;
    }

    /** 204 search: long districtId(-1 any), s name, int type(<=0 any), int pageSize, int pageNum
     *  -> int recordCount, int count, count x {long systemId, s systemName}. */
    private int searchSystems(Req r, Out o) {
        long district = r.in.l();
        String name = r.in.s();
        int type = r.in.i(), size = r.in.i(), num = r.in.i();
        List<Sys> hits = new ArrayList<>();
        for (Sys s : data.systems)
            if ((district <= 0 || inArea(s.areaId, district)) && s.name.contains(name) && (type <= 0 || s.type == type))
                hits.add(s);
        List<Sys> page = page(hits, size, num);
        o.i(hits.size()).i(page.size());
        for (Sys s : page) o.l(s.id).s(s.name);
        return OK;
    }

    /** 1011 areas: long parentId(-1 top), int sign -> int recordCount, int count, count x {long areaId, s areaName}. */
    private int areaList(Req r, Out o) {
        long parent = r.in.l();
        List<Area> list = new ArrayList<>();
        for (Area a : data.areas) if (a.parentId == parent) list.add(a);
        o.i(list.size()).i(list.size());
        for (Area a : list) o.l(a.id).s(a.name);
        return OK;
    }

    /** 1012 systems of an area: long areaId, int pageSize, int pageNum
     *  -> int recordCount, int count, count x {long sysId, s sysName, s sysSite}. */
    private int systemList(Req r, Out o) {
        long area = r.in.l();
        int size = r.in.i(), num = r.in.i();
        List<Sys> hits = new ArrayList<>();
        for (Sys s : data.systems) if (inArea(s.areaId, area)) hits.add(s);
        List<Sys> page = page(hits, size, num);
        o.i(hits.size()).i(page.size());
        for (Sys s : page) o.l(s.id).s(s.name).s(s.site);
        return OK;
    }

    /** 2112 verification code: long sysId, int type, s user -> int validSeconds, s code (26007 if no such user). */
    private int verificationCode(Req r, Out o) {
        long sysId = r.in.l();
        r.in.i();
        User u = findUser(sysId, r.in.s());
        if (u == null) return NO_USER;
        String code = String.format("%04d", random.nextInt(10000));
        verificationCodes.put(u.sysId + "/" + u.account, code);
        o.i(60).s(code);
        return OK;
    }

    /** 256 before login: long sysId, int flag(1) -> bool asks for a verification code. */
    private int asksForCode(Req r, Out o) {
        Sys s = findSys(r.in.l());
        if (s == null) return DATA_EMPTY;
        o.b(s.verification);
        return OK;
    }

    /** 205 system info: long sysId(-1 = session's), int flag -> by bit: 1 s sysName, 2 s sysSite,
     *  4 s areaName, 8 bool hasYXT, 0x10 s functionModule (CSV of enabled modules). */
    private int systemInfo(Req r, Out o) {
        long id = r.in.l();
        int flag = r.in.i();
        Sys s = id == -1 ? r.session.sys : findSys(id);
        if (s == null) return DATA_EMPTY;
        if ((flag & 1) != 0) o.s(s.name);
        if ((flag & 2) != 0) o.s(s.site);
        if ((flag & 4) != 0) { Area a = findArea(s.areaId); o.s(a == null ? "" : a.name); }
        if ((flag & 8) != 0) o.b(s.hasYXT);
        if ((flag & 0x10) != 0) {
            StringBuilder csv = new StringBuilder();
            for (Integer m : data.modules) csv.append(csv.length() == 0 ? "" : ",").append(m);
            o.s(csv.toString());
        }
        return OK;
    }

    /** 254 system setup (session's system): int flag -> by bit: 1 int sendWay, 2 s systemStartTime, 4 int dataCycle. */
    private int systemSetup(Req r, Out o) {
        int flag = r.in.i();
        Sys s = r.session.sys;
        if (s == null) return DATA_EMPTY;
        if ((flag & 1) != 0) o.i(s.sendWay);
        if ((flag & 2) != 0) o.s(s.startTime);
        if ((flag & 4) != 0) o.i(s.dataCycle);
        return OK;
    }

    /** 1006 current user: -> int userId, s userName, int deptId, s deptName, int unitId, s unitName, s phone. */
    private int userInfo(Req r, Out o) {
        User u = r.session.user;
        Dept d = findDept(u.departmentId);
        Unit un = d == null ? null : findUnit(d.unitId);
        o.i(u.id).s(u.name).i(u.departmentId).s(d == null ? "" : d.name)
                .i(un == null ? 0 : un.id).s(un == null ? "" : un.name).s(u.phone);
        return OK;
    }

    /** 266: int userId(-1 = self), int flag -> by bit: 1 s nation, 2 s degree, 4 s party,
     *  8 int nationId, 0x10 int degreeId, 0x20 int partyId. */
    private int userOtherInfo(Req r, Out o) {
        User u = userArg(r, r.in.i());
        int flag = r.in.i();
        if (u == null) return DATA_EMPTY;
        if ((flag & 1) != 0) o.s(name(data.nations, u.nationId));
        if ((flag & 2) != 0) o.s(name(data.degrees, u.degreeId));
        if ((flag & 4) != 0) o.s(name(data.parties, u.partyId));
        if ((flag & 8) != 0) o.i(u.nationId);
        if ((flag & 0x10) != 0) o.i(u.degreeId);
        if ((flag & 0x20) != 0) o.i(u.partyId);
        return OK;
    }

    /** 267: int userId(-1 = self), int flag -> by bit (UserInfoCommand.getUserInfoDetail): 1 i userId,
     *  2 s name, 4 s account, 8 s sex, 0x10 i unitId, 0x20 s unitName, 0x40 i deptId, 0x80 s deptName,
     *  0x100 i jobId, 0x200 s jobName, 0x400 s userNumber, 0x800 s telephone, 0x1000 s phone, 0x2000 s mail,
     *  0x4000 s employDate, 0x8000 s photoPath, 0x10000 i n + n x {s unit, s dept, s rank, s job} (other posts),
     *  0x20000 i rankId, 0x40000 s rankName. */
    private int userDetail(Req r, Out o) {
        User u = userArg(r, r.in.i());
        int f = r.in.i();
        if (u == null) return DATA_EMPTY;
        Dept d = findDept(u.departmentId);
        Unit un = d == null ? null : findUnit(d.unitId);
        Job j = findJob(u.jobId);
        int rankId = j == null ? 0 : j.rankId;
        if ((f & 1) != 0) o.i(u.id);
        if ((f & 2) != 0) o.s(u.name);
        if ((f & 4) != 0) o.s(u.account);
        if ((f & 8) != 0) o.s(u.sex);
        if ((f & 0x10) != 0) o.i(un == null ? 0 : un.id);
        if ((f & 0x20) != 0) o.s(un == null ? "" : un.name);
        if ((f & 0x40) != 0) o.i(u.departmentId);
        if ((f & 0x80) != 0) o.s(d == null ? "" : d.name);
        if ((f & 0x100) != 0) o.i(u.jobId);
        if ((f & 0x200) != 0) o.s(j == null ? "" : j.name);
        if ((f & 0x400) != 0) o.s(u.userNumber);
        if ((f & 0x800) != 0) o.s(u.telephone);
        if ((f & 0x1000) != 0) o.s(u.phone);
        if ((f & 0x2000) != 0) o.s(u.mail);
        if ((f & 0x4000) != 0) o.s(u.employDate);
        if ((f & 0x8000) != 0) o.s(u.photoPath);
        if ((f & 0x10000) != 0) {
            o.i(u.otherJobs.size());
            for (Post p : u.otherJobs) {
                Dept pd = findDept(p.departmentId);
                Unit pu = pd == null ? null : findUnit(pd.unitId);
                Job pj = findJob(p.jobId);
                o.s(pu == null ? "" : pu.name).s(pd == null ? "" : pd.name)
                        .s(pj == null ? "" : name(data.ranks, pj.rankId)).s(pj == null ? "" : pj.name);
            }
        }
        if ((f & 0x20000) != 0) o.i(rankId);
        if ((f & 0x40000) != 0) o.s(name(data.ranks, rankId));
        return OK;
    }

    /** 1009 pending, computed for the session's user from the unread items:
     *  -> 8 x int count (PENDING_TYPES order), int n, n x {int id, s type label, s title, s priority}. */
    private int pending(Req r, Out o) {
        int uid = r.session.user.id;
        int[] counts = new int[PENDING_TYPES.length];
        List<Item> todo = new ArrayList<>();
        for (Item it : data.items) {
            int t = typeIndex(it.type);
            if (t < 0 || !it.receivers.contains(uid) || it.readBy.contains(uid)) continue;
            counts[t]++;
            todo.add(it);
        }
        for (int c : counts) o.i(c);
        o.i(todo.size());
        for (Item it : todo) o.i(it.id).s(PENDING_LABELS[typeIndex(it.type)]).s(it.title).s(it.priority);
        return OK;
    }

    // ---------------------------------------------------------------- lookups
    User findUser(long sysId, String account) {
        for (User u : data.users)
            if (u.account.equals(account) && (sysId <= 0 || u.sysId == sysId)) return u;
        return null;
    }

    /** userId -1 (or 0) means the session's user. */
    User userArg(Req r, int userId) {
        if (userId <= 0) return r.session.user;
        for (User u : data.users) if (u.id == userId) return u;
        return null;
    }

    Sys findSys(long id) { for (Sys s : data.systems) if (s.id == id) return s; return null; }
    Area findArea(long id) { for (Area a : data.areas) if (a.id == id) return a; return null; }
    Dept findDept(int id) { for (Dept d : data.departments) if (d.id == id) return d; return null; }
    Unit findUnit(int id) { for (Unit u : data.units) if (u.id == id) return u; return null; }
    Job findJob(int id) { for (Job j : data.jobs) if (j.id == id) return j; return null; }

    static String name(List<Named> list, int id) {
        for (Named n : list) if (n.id == id) return n.name;
        return "";
    }

    /** Is area (or one of its ancestors) the given one? */
    private boolean inArea(long area, long ancestor) {
        for (int depth = 0; depth < 32 && area != -1; depth++) {
            if (area == ancestor) return true;
            Area a = findArea(area);
            if (a == null) return false;
            area = a.parentId;
        }
        return false;
    }

    static int typeIndex(String type) {
        for (int i = 0; i < PENDING_TYPES.length; i++) if (PENDING_TYPES[i].equals(type)) return i;
        return -1;
    }

    /** 1-based page; pageSize <= 0 means everything. */
    static <T> List<T> page(List<T> all, int size, int num) {
        if (size <= 0) return all;
        int from = Math.min(all.size(), (Math.max(num, 1) - 1) * size);
        return all.subList(from, Math.min(all.size(), from + size));
    }

    /** The data file's file root, with the HTTP port added when it is not 80. */
    String fileRoot() {
        URI u = URI.create(data.fileRoot);
        if (u.getPort() != -1 || getHttpPort() == 80) return data.fileRoot;
        return u.getScheme() + "://" + u.getHost() + ":" + getHttpPort() + u.getRawPath();
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
                sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- HTTP
    private void startHttp(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(port), 0);
        http.createContext("/address.xml", ex -> send(ex, 200, "text/xml; charset=utf-8", addressXml()));
        http.createContext("/address_qwt.xml", ex -> send(ex, 200, "text/xml; charset=utf-8", addressXml()));
        http.createContext("/update.txt", ex -> send(ex, 200, "text/plain; charset=utf-8",
                (data.updateMessage == null ? "" : data.updateMessage).getBytes(StandardCharsets.UTF_8)));
        http.createContext("/files/", this::sendFile);
        http.createContext("/", this::sendFile); // apps the code downloads by name (qqy.apk, yuanxt.apk)
        http.start();
    }

    /** One &lt;Sys&gt; per line inside &lt;Syss&gt;, one per region, all pointing at this TCP port. */
    byte[] addressXml() {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<Syss>\n");
        for (Region g : data.regions) {
            sb.append("<Sys name=\"").append(xml(g.name)).append("\" address=\"").append(xml(data.tcpHost))
                    .append("\" port=\"").append(getTcpPort())
                    .append("\" updateMessageUrl=\"").append(xml(g.updateMessageUrl))
                    .append("\" yxtPlatformKeys=\"").append(xml(g.yxtPlatformKeys))
                    .append("\" oaPlatformKeys=\"").append(xml(g.oaPlatformKeys))
                    .append("\" platformKey=\"").append(xml(g.platformKey))
                    .append("\" versionCode=\"").append(xml(g.versionCode)).append("\"/>\n");
        }
        return sb.append("</Syss>\n").toString().getBytes(StandardCharsets.UTF_8);
    }

    private void sendFile(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String rel = path.startsWith("/files/") ? path.substring("/files/".length()) : path.substring(1);
        Path f = filesDir.resolve(rel).normalize();
        if (!"GET".equals(ex.getRequestMethod()) || !f.startsWith(filesDir.normalize()) || !Files.isRegularFile(f)) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = Files.probeContentType(f);
        type = type == null ? "application/octet-stream" : type.startsWith("text/") ? type + "; charset=utf-8" : type;
        send(ex, 200, type, Files.readAllBytes(f));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getRequestBody().close();
        try (OutputStream os = ex.getResponseBody()) {
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            if (body.length > 0) os.write(body);
        }
    }

    private static String xml(String s) {
        if (s == null) return "";
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
