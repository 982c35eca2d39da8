/*
 * Builds one Movie per e2movie element of a movie list. The directory given at construction is set
 * as the location before any field is read. Each field is taken from the trimmed text at its end
 * tag, and all fields except e2time are stored as text.
 */
package app.parser;

import app.model.Movie;

import java.util.Date;

/**
 * Reads /web/movielist?dirname= into one Movie per e2movie; every movie gets the listed directory
 * as its location.
 */
public final class MovieXmlHandler extends BaseXmlHandler {
    public final String directory;

    public MovieXmlHandler(String directory) {
        super("e2movie");
        this.directory = directory;
    }

    @Override
    public final void createItem() {
        // The location comes from the constructor because this handler reads no location element.
        Movie movie = new Movie();
        movie.location = this.directory;
        this.current = movie;
    }

    @Override
    public final void endElement(String uri, String localName, String qName) {
        Movie movie = (Movie) this.current;
        if (movie != null) {
            if ("e2servicereference".equals(localName)) {
                movie.serviceRefFile = readText();
            } else if ("e2title".equals(localName)) {
                movie.title = readText();
            } else if ("e2description".equals(localName)) {
                movie.description = readText();
            } else if ("e2descriptionextended".equals(localName)) {
                movie.descriptionExt = readText();
            } else if ("e2servicename".equals(localName)) {
                movie.serviceName = readText();
            } else if ("e2time".equals(localName)) {
                try {
                    // e2time is in seconds, multiplied by 1000 for Date's milliseconds; 1000000000
                    // becomes 1000000000000 ms. Text that does not parse leaves time unchanged.
                    movie.time = new Date(Long.parseLong(readText()) * 1000);
                } catch (Exception e) {
                }
            } else if ("e2length".equals(localName)) {
                movie.length = readText();
            } else if ("e2tags".equals(localName)) {
                movie.tags = readText();
            } else if ("e2filename".equals(localName)) {
                movie.file = readText();
            } else if ("e2filesize".equals(localName)) {
                movie.size = readText();
            }
        }
        super.endElement(uri, localName, qName);
    }
}
