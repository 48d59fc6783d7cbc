package com.igexin.push.extension.distribution.gbd.f;

/**
 * Stand-in for a type of the Getui push SDK: the listener that gbd.f.d keeps. Nothing calls it.
 */
public interface c {
}
