/*
 * Plain holder, without Gson annotations, for a message with sender, subject, body text and a list
 * of attached local files.
 */
package gable.sto.adacore.db;

import java.io.File;
import java.io.Serializable;
import java.util.List;

public class ADAThought  implements Serializable
{
    public String from;
    public String subject;
    public String message;
    public List<File> attachFile;
}
