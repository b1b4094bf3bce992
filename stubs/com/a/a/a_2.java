/*
 * Stand-in for the crash reporter's crash-reporting kit (obfuscated name a_2): an empty kit.
 */
package com.a.a;

import a.a.a.a.Kit;

/**
 * The crash-reporting kit.
 */
public class a_2 extends Kit {
}
