/*
 * Marker interface that adds no members to what it inherits from QugoQueryTypes.
 */
package com.welvatix.db;

public interface QUGO_UPDATE_TYPES extends QugoQueryTypes
{
}
