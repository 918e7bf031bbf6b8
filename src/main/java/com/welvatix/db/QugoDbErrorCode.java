/*
 * Integer error codes shared across the db package: small positive values for active-user, topic,
 * server-info, contact, operation and query failures, and one negative value for column constraint
 * failures. Interface fields are implicitly static and final, so each acts as a constant.
 */
package com.welvatix.db;

public interface QugoDbErrorCode
{
	// ACTIVE USER ERRORS CODES
	public static int ERROR_CODE_ACTIVE_USER_ALREADY_PRESENT = 1;
	public static int ERROR_CODE_OPERATION_NOT_SUPPORTED = 2;
	public static int ERROR_CODE_QUERY_OPERATION_FAILED = 3;
	public static int ERROR_CODE_DB_ERROR = 4;
	public static int ERROR_CODE_MULTIPLE_ACTIVE_USER_ERROR = 5;
	public static int ERROR_CODE_NO_ACTIVE_USER = 6;
	public static int ERROR_CODE_NO_TOPICS_FOR_ACTIVE_USER = 7;
	public static int ERROR_CODE_MULTIPLE_SERVERINFO_FOR_ACTIVE_USER_ERROR = 8;
	public static int ERROR_CODE_NO_SERVERINFO_FOR_ACTIVE_USER = 9;
	public static int ERROR_CODE_NO_CONTACT_PRESENT = 10;
	public static int ERROR_CODE_NO_SERVERCONTACT_PRESENT = 11;
	
	
	/**
	 * insert places this code in the row-id slot of its result URI when a constraint clash occurs,
	 * e.g. "animation/-100".
	 */
	public static int ERROR_CODE_SQL_DB_COLUMN_CONSTRAINT_ERROR = -100;
	
}
