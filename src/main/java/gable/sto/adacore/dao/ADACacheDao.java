/*
 * Declares cache table operations: insert, clear, delete by path, lookup.
 */
package gable.sto.adacore.dao;

import gable.sto.adacore.db.ADACache;

public interface ADACacheDao {

    long insert(ADACache item);

    int clearAll();

    int removeCache(String path);

    ADACache getCache(String path);

}
