/*
 * Marker type for one realization's result; implementors carry their own data.
 */
package hec.statistics.bootstrap;

public interface bootstrapOutput {}
