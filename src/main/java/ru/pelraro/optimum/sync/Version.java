/*
 * Holds a major.minor version that packs into one int, with the major in the upper 16 bits and the
 * minor in the lower 16. Versions are ordered by major, then minor. of accepts majors from 1 to
 * 32767 and minors from 0 to 32767.
 */
package ru.pelraro.optimum.sync;

public class Version implements Comparable {
  public static final Version ZERO = new Version(0, 0);

  private final int major;
  private final int minor;
  
  public int compareTo(Object object) {
	  return compareVersion((Version)object);
  }

  /**
   * Example: 131075 (0x00020003) gives major 131075 >> 16 = 2 and minor 3, so the version is 2.3,
   * and toInt returns 131075 again.
   */
  public static Version fromInt(int packed) {
    return of(packed >> 16, packed & 0xFFFF);
  }

  public static Version of(int major, int minor) {
    if (major < 1 || major > Short.MAX_VALUE) throw new IllegalArgumentException("Major is out of range (1 - 32767");
    if (minor < 0 || minor > Short.MAX_VALUE) throw new IllegalArgumentException("Minor is out of range (0 - 32767");

    return new Version(major, minor);
  }

  private Version(int major, int minor) {
    this.major = major;
    this.minor = minor;
  }

  @Override public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    Version version1 = (Version) o;

    if (major != version1.major) return false;
    if (minor != version1.minor) return false;

    return true;
  }

  @Override public int hashCode() {
    int result = major;
    result = 31 * result + minor;
    return result;
  }

  public int compareVersion(Version version) {
    // Both parts stay within 0..32767, so the differences cannot overflow; for example, 1.5
    // compared with 1.2 gives 3.
    int i = major - version.major;
    return i == 0 ? minor - version.minor : i;
  }

  public int toInt() {
    return (major << 16) | minor;
  }

  public int getMajor() {
    return major;
  }

  public int getMinor() {
    return minor;
  }

  @Override
  public String toString() {
    return String.valueOf(major) + '.' + minor;
  }
}
