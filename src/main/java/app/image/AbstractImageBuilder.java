package app.image;

/**
 * The base of the image builders, typed by target and by builder.
 */
public abstract class AbstractImageBuilder<T, B extends AbstractImageBuilder<T, B>> {
}
