/* Stand-in for the OA server's system commands (authority check, password change), part of OaServer. */
package com.selritia.oa_school.stub;

import java.util.List;

/**
 * 263 user authority and 268 password change, on OaServer's users; and the ending of a user's
 * sessions, as the server does when a login runs out, so that the app's next request gets 101.
 */
public class SystemStub {
    private final OaServer server;

    SystemStub(OaServer server) {
        this.server = server;
        server.register(263, true, this::authority);
        server.register(268, true, this::changePassword);
    }

    /** 263: int userId(-1 = self), s authority code -> s "1" if data.authorities gives it to the user, else "0". */
    private int authority(OaServer.Req r, OaServer.Out o) {
        OaServer.User u = server.userArg(r, r.in.i());
        List<Integer> holders = server.data.authorities.get(r.in.s());
        if (u == null) return OaServer.DATA_EMPTY;
        o.s(holders != null && holders.contains(u.id) ? "1" : "0");
        return OaServer.OK;
    }

    /** 268: int userId(-1 = self), s old MD5, s new MD5 -> result only; 26002 when the old one doesn't match. */
    private int changePassword(OaServer.Req r, OaServer.Out o) {
        OaServer.User u = server.userArg(r, r.in.i());
        String old = r.in.s(), changed = r.in.s();
        if (u == null) return OaServer.DATA_EMPTY;
        if (!old.equalsIgnoreCase(u.password)) return OaServer.USER_PASSWORD_ERROR;
        u.password = changed.toLowerCase();
        return OaServer.OK;
    }

    /** Ends every session of the account on the server. */
    public static void endSessions(OaServer server, String account) {
        server.sessions.values().removeIf(s -> s.user.account.equals(account));
    }
}
