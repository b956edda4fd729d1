/*
 * Declares contact table operations: insert, delete, last-contact update, clearing and reading
 * recent contacts.
 */
package gable.sto.adacore.dao;

import gable.sto.adacore.db.ADAContactUser;

import java.util.Date;
import java.util.List;

public interface ADAContactUserDao {

    Long insert(ADAContactUser item);

    void delete(ADAContactUser item);

    void updateLastContact(int userID, Date lasted_time);

    void clearAllContact();

    List<ADAContactUser> getAllContact();
}
