/*
 * Concrete builder that supplies its own type as AbstractImageBuilder's second type argument.
 */
package app.image;

public class ImageBuilder<T> extends AbstractImageBuilder<T, ImageBuilder<T>> {
}
