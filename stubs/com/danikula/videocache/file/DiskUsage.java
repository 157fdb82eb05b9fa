// Stand-in for the videocache library's DiskUsage (cache eviction policy); the callers only pass one in.
package com.danikula.videocache.file;

/**
 * Empty here, unlike the library's interface, which declares touch(File).
 */
public interface DiskUsage {
}
