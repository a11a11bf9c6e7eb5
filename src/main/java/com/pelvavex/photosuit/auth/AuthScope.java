package com.pelvavex.photosuit.auth;

import com.pelvavex.photosuit.util.ObjectUtils;
import com.pelvavex.photosuit.store.Endpoint;

import java.util.Locale;

/**
 * Says where a set of credentials applies. A null host, realm or scheme, or port -1, matches any
 * value.
 */
public class AuthScope {

    public static final String ANY_HOST = null;

    public static final String ANY_REALM = null;

    public static final String ANY_SCHEME = null;

    /**
     * Matches every scope, since all four fields are wildcards.
     */
    public static final AuthScope ANY = new AuthScope(ANY_HOST, -1, ANY_REALM, ANY_SCHEME);

    private final String host;

    private final int port;

    private final String realm;

    private final String scheme;

    public AuthScope(final Endpoint endpoint, final String realm, final String schemeName) {
        this(endpoint.getHostName(), endpoint.getPort(), realm, schemeName);
    }

    public AuthScope(final String host, int port) {
        this(host, port, ANY_REALM, ANY_SCHEME);
    }

    /**
     * Creates a new credentials {@link AuthScope}.
     * 
     * @param host the host the credentials apply to. May be set to <code>null</code> if credentials
     *        are applicable to any host.
     * @param port the port the credentials apply to. May be set to negative value if credentials
     *        are applicable to any port.
     * @param realm the realm the credentials apply to. May be set to <code>null</code> if
     *        credentials are applicable to any realm.
     * @param schemeName the authentication scheme the credentials apply to. May be set to
     *        <code>null</code> if credentials are applicable to any scheme.
     */
    public AuthScope(String host, int port, String realm, String schemeName) {
        // Host is lowercased and scheme uppercased with Locale.ENGLISH, so comparisons ignore case
        // and do not change with the device locale.
        this.host = (host == null) ? ANY_HOST : host.toLowerCase(Locale.ENGLISH);
        // Every negative port becomes -1, the one "any port" value that match and equals test for.
        this.port = (port < 0) ? -1 : port;
        this.realm = (realm == null) ? ANY_REALM : realm;
        this.scheme = (schemeName == null) ? ANY_SCHEME : schemeName.toUpperCase(Locale.ENGLISH);
    }

    /**
     * Returns -1 if any two concrete fields differ. Otherwise it returns a score that adds 1 for
     * an equal scheme, 2 for realm, 4 for port and 8 for host. Host alone (8) outweighs the other
     * three together (7). For example, equal host and port, with a wildcard realm and scheme on
     * only one side, scores 12.
     */
    public int match(final AuthScope that) {
        int factor = 0;
        if (ObjectUtils.equals(scheme, that.scheme)) {
            factor += 1;
        } else {
            if (scheme != ANY_SCHEME && that.scheme != ANY_SCHEME) {
                return -1;
            }
        }
        if (ObjectUtils.equals(realm, that.realm)) {
            factor += 2;
        } else {
            if (realm != ANY_REALM && that.realm != ANY_REALM) {
                return -1;
            }
        }
        if (port == that.port) {
            factor += 4;
        } else {
            if (port != -1 && that.port != -1) {
                return -1;
            }
        }
        if (ObjectUtils.equals(host, that.host)) {
            factor += 8;
        } else {
            if (host != ANY_HOST && that.host != ANY_HOST) {
                return -1;
            }
        }
        return factor;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == null) {
            return false;
        }
        if (o == this) {
            return true;
        }
        if (!(o instanceof AuthScope)) {
            return super.equals(o);
        }
        AuthScope that = (AuthScope) o;
        return ObjectUtils.equals(this.host, that.host)
                && this.port == that.port
                && ObjectUtils.equals(this.realm, that.realm)
                && ObjectUtils.equals(this.scheme, that.scheme);
    }

    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();
        if (scheme != null) {
            buf.append(scheme.toUpperCase(Locale.ENGLISH));
            buf.append(' ');
        }
        if (realm != null) {
            buf.append('\'');
            buf.append(realm);
            buf.append('\'');
        } else {
            buf.append("<any realm>");
        }
        if (host != null) {
            buf.append('@');
            buf.append(host);
            // The port is printed only with a host and only when it is not the wildcard.
            if (port >= 0) {
                buf.append(':');
                buf.append(port);
            }
        }
        return buf.toString();
    }

    @Override
    public int hashCode() {
        // Uses the same four fields as equals, so equal scopes hash alike.
        int hash = 17;
        hash = ObjectUtils.hashCode(hash, host);
        hash = ObjectUtils.hashCode(hash, port);
        hash = ObjectUtils.hashCode(hash, realm);
        hash = ObjectUtils.hashCode(hash, scheme);
        return hash;
    }

}
