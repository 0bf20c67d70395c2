/* Stand-in for the OA server's system commands (password change, ending sessions), part of OaServer. */
package com.selritia.oa_school.stub;

/**
 * 268 password change, on OaServer's users; and the ending of a user's
 * sessions, as the server does when a login runs out, so that the app's next request gets 101.
 */
public class SystemStub {
    private final OaServer server;

    SystemStub(OaServer server) {
        this.server = server;
        server.register(268, true, this::changePassword);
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
