package es.renleza.elmaravillasandroid;

/**
 * Parámetros de una descarga, almacenados en memoria.
 */
class DownloadAppParams {

    public String url;
    public String userAgent;
    public String contentDisposition;
    public String mimeType;
    public long contentLength;

}
