package unnamed;

/**
 * Source of study settings that a StudyRegistry may be built from. StudyRegistry takes one but
 * fills its tables from the config reply instead, so callers pass null.
 */
public interface StudyLoader {
}
