package com.welvatix.db.dao;

/**
 * <h1>This interface is implemented by all the Entity classes(DAO) and <br>
 * all the data base CRUD operations take this as input.</h1><br>
 */
public interface QugoDAO {
    /**
     * Row id.
     */
    public int get_id() ;
}
