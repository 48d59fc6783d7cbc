/*
 * Holds the data for one request: a target string, a byte body, a string-to-string header map, two
 * int values that default to 20000 and several boolean flags. Most fields have getters and only a
 * few have setters. The callback methods m() and the a overloads taking a Throwable, an int, or
 * headers plus bytes are empty here, so a subclass has to override them to react. The url
 * constructor also presets a form-urlencoded Content-Type header.
 */
package com.igexin.push.extension.distribution.gbd.f;

import com.igexin.push.extension.distribution.gbd.i.h;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

// Base HTTP request: url, body, headers, timeouts, flags and overridable callbacks.
public abstract class d {
    public byte[] b_3;
    public boolean c_3;
    public c d;
    public boolean e;
    public boolean f_3;
    public int g_3;
    public int h_2;
    public boolean i_2;
    public boolean j;
    public boolean k;
    public boolean l;
    public HashMap<String, String> m;
    public String a_4;

    public d() {
        // These defaults are repeated in both constructors, so a change to one set has to be made
        // in the other as well.
        this.g_3 = 20000;
        this.h_2 = 20000;
        this.i_2 = true;
        this.j = true;
        this.k = false;
        this.l = true;
        this.m = new HashMap<>();
    }

    public d(String url) {
        this.g_3 = 20000;
        this.h_2 = 20000;
        this.i_2 = true;
        this.j = true;
        this.k = false;
        this.l = true;
        this.m = new HashMap<>();
        h.a("HttpPlugin", "http url:" + url);
        this.a_4 = url;
        // The header goes through a(String, String) into m. A later call with the same key
        // replaces it, because a HashMap keeps one value per key.
        a("Content-Type", "application/x-www-form-urlencoded");
    }

    public void a(String key, String value) {
        m.put(key, value);
    }

    public void m() {
    }

    public void a(Throwable error) {
    }

    public void a(int size) {
    }

    public void a(Map<String, List<String>> headers, byte[] result) {
    }

    public void a(boolean compressed) {
        this.c_3 = compressed;
    }

    public void a(byte[] body) {
        this.b_3 = body;
    }

    public void a(c listener) {
        this.d = listener;
    }

    public void a(String url) {
        this.a_4 = url;
    }

    public boolean a() {
        return e;
    }

    public boolean b() {
        return f_3;
    }

    public boolean c() {
        return l;
    }

    public boolean d() {
        return k;
    }

    public int e() {
        return g_3;
    }

    public int f() {
        return h_2;
    }

    public boolean g() {
        return i_2;
    }

    public boolean h() {
        return j;
    }

    /**
     * Returns the live map rather than a copy, so a caller's puts or removes change the headers
     * this request holds.
     */
    public HashMap<String, String> i() {
        return m;
    }

    public boolean j() {
        return c_3;
    }

    public String k() {
        return a_4;
    }

    public byte[] l() {
        return b_3;
    }
}
