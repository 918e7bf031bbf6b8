/*
 * Empty marker interface that declares no methods at all.
 */
package com.welvatix.db;

public interface QugoQueryTypes {
}
