package app.model;

/** An entry of AppController.genreMappings, which nothing fills or reads yet. */
public class GenreMapping {
}
