package build;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Marks a member that overrides Java 8 API which the streamsupport backport does not rely on.
 */
@Target(ElementType.METHOD)
public @interface IgnoreJava8API {
}
