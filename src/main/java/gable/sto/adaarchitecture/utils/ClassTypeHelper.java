package gable.sto.adaarchitecture.utils;

public class ClassTypeHelper {

    /*
    * Mime Type Reference
    * */
    public static String convertMimeType(String string)
    {
        // Unknown MIME types fall through unchanged, so the caller receives the MIME string itself
        // rather than an extension.
        String mime = string;
        switch (mime) {
            case "text/plain":
                mime=".txt";
                break;
            case "application/msword":
                mime=".doc";
                break;
            case "application/vnd.openxmlformats-officedocument.wordprocessingml.document":
                mime=".docx";
                break;
            case "application/vnd.ms-powerpoint":
                mime=".ppt";
                break;
            case "application/vnd.openxmlformats-officedocument.presentationml.presentation":
                mime=".pptx";
                break;
            case "application/vnd.ms-excel":
                mime=".xls";
                break;
            case "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet":
                mime=".xlsx";
                break;
            case "application/pdf":
                mime=".pdf";
                break;
            case "image/png":
                mime=".png";
                break;
            case "image/jpeg":
                mime=".jpg";
                break;
        }
        return mime;
    }
}
