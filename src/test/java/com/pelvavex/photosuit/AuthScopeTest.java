/*
 * Checks how AuthScope normalises its fields on construction and scores one scope against another.
 * The tests use a fully specified scope (host, port 80, realm, BASIC) and the ANY wildcard as
 * references for equality, hashCode and toString.
 */
package com.pelvavex.photosuit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.pelvavex.photosuit.auth.AuthScope;
import com.pelvavex.photosuit.store.Endpoint;

import org.junit.Test;

import java.util.Locale;

/**
 * AuthScope, the credentials scope: normalised construction, match scores, equals and
 * hashCode, toString.
 */
public class AuthScopeTest {

    private final AuthScope full = new AuthScope("host", 80, "realm", "BASIC");

    @Test
    public void constructionNormalisesAndPrints() {
        Locale saved = Locale.getDefault();
        // Under a Turkish default locale, locale-sensitive case mapping would alter the letter i.
        // The expected output shows lower-case hosts and an upper-case BASIC, so normalisation
        // must not depend on the default locale; the realm keeps its own case.
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            assertEquals("BASIC 'realm'@host:80", new AuthScope("HOST", 80, "realm", "basic").toString());
            assertEquals("BASIC 'Realm'@wiki.io", new AuthScope("WIKI.IO", -7, "Realm", "basic").toString());
        } finally {
            Locale.setDefault(saved);
        }
        assertEquals("<any realm>", AuthScope.ANY.toString());
        assertEquals("<any realm>@host:80", new AuthScope("Host", 80).toString());
        // Any negative port counts as no port: -7 prints without a port, and -1 equals -42.
        assertEquals(new AuthScope("h", -1), new AuthScope("h", -42));

        Endpoint endpoint = new Endpoint() {
            @Override
            public String getHostName() {
                return "HOST";
            }

            @Override
            public int getPort() {
                return 80;
            }
        };
        // The Endpoint constructor takes its host and port from the endpoint and normalises them
        // like the plain constructor.
        assertEquals(full, new AuthScope(endpoint, "realm", "basic"));
    }

    @Test
    public void matchScoresEqualFieldsAndRejectConflicts() {
        // The scores fit weights of 8 for host, 4 for port, 2 for realm and 1 for scheme, counted
        // only when both sides set the field: 8+4+2+1=15, host and port give 12, host alone 8, and
        // port, realm and scheme give 7.
        assertEquals(15, full.match(new AuthScope("HOST", 80, "realm", "basic")));
        assertEquals(0, full.match(AuthScope.ANY));
        assertEquals(0, AuthScope.ANY.match(full));
        assertEquals(12, new AuthScope("host", 80).match(full));
        assertEquals(8, full.match(new AuthScope("host", -1)));
        assertEquals(7, full.match(new AuthScope(null, 80, "realm", "BASIC")));

        // When both sides set a field to different values the result is -1, whatever else matches.
        assertEquals(-1, full.match(new AuthScope("host", 80, "realm", "DIGEST")));
        assertEquals(-1, full.match(new AuthScope("host", 80, "other", "BASIC")));
        assertEquals(-1, full.match(new AuthScope("host", 81, "realm", "BASIC")));
        assertEquals(-1, full.match(new AuthScope("other", 80, "realm", "BASIC")));
    }

    @Test
    public void equalsAndHashCodeAgree() {
        AuthScope same = new AuthScope("HOST", 80, "realm", "basic");
        assertEquals(full, same);
        assertEquals(full.hashCode(), same.hashCode());
        assertEquals(AuthScope.ANY, new AuthScope(null, -1, null, null));
        assertEquals(AuthScope.ANY.hashCode(), new AuthScope(null, -1, null, null).hashCode());

        // Realm comparison is case-sensitive, unlike host and scheme, and a null scheme differs
        // from BASIC.
        assertNotEquals(full, new AuthScope("host", 80, "REALM", "BASIC"));
        assertNotEquals(full, new AuthScope("host", 80, "realm", null));
        assertNotEquals(full, new AuthScope("host", 443, "realm", "BASIC"));
        assertNotEquals(full, new AuthScope("other", 80, "realm", "BASIC"));
        assertNotEquals(full, "BASIC 'realm'@host:80");
        assertNotEquals(full, null);
    }
}
