// Stand-in for the videocache library's UnlimitedDiskUsage: a policy that never evicts.
package com.danikula.videocache.file;

public class UnlimitedDiskUsage implements DiskUsage {
}
