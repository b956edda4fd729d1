/*
 * Parses URL strings into URL objects, optionally accepting only hosts within a given domain, and
 * splits a query string into a name-to-value map. Each getQueryMap overload returns null when the
 * URL is null, malformed or has no query.
 */
package gable.sto.adaarchitecture.utils;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class URLUtils  {
    public static Map<String, String> getQueryMap(String queryString) {
        return getQueryMap(getUrlObject(queryString));
    }

    public static Map<String, String> getQueryMap(URL url) {
        if(url == null) return null;
        return buildQueryMap(url.getQuery());
    }

    public static Map<String, String> getQueryMap(URI url) {
        if(url == null) return null;
        return buildQueryMap(url.getQuery());
    }

    // This method is verify link is right domain
    public static URL getUrlObject(String url, String domain){
        URL urlObject = getUrlObject(url);
        if(urlObject == null){
            return null;
        }else{
            String host = urlObject.getHost();
            // A host matches if it equals domain or is a subdomain of it: for domain example.com,
            // api.example.com passes but badexample.com fails, because the dot is required.
            if (host.equals(domain) | host.endsWith("." +domain))
                return urlObject;
        }
        return null;
    }

    // This method is get URL object
    // IF not set domain it will not be check right or not ?
    public static URL getUrlObject(String url){
        URL urlObject = null;
        try {
            urlObject = new URL(url);
        } catch (MalformedURLException exception) {
            return null;
        }
        return urlObject;
    }
    private static Map<String, String> buildQueryMap(String url) {
        if(url == null)
            return null;

        String[] params = url.split("&");
        Map<String, String> map = new HashMap<>();
        for (String param : params) {
            // Only pieces with exactly one = are kept. For example, "a=1&b&c=x=y&d=" yields just
            // a=1, since "d=" splits to a single element. Values are not URL-decoded, and a
            // repeated name keeps its last value.
            if(param.split("=").length==2) {
                String name = param.split("=")[0];
                String value = param.split("=")[1];
                map.put(name, value);
            }
        }
        return map;
    }
}
