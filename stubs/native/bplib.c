/* Stand-in for the blood-pressure (BpLab) library "bplib" (libbplib.so), which
 * com.welvono.common.jnalib.BpLabLibrary loads through JNA (jna.library.path). OpenBpwFile answers
 * the size of the given file in bytes, -1 when it can't be read. 64-bit result, as the Java long. */
#include <stdio.h>
#include <sys/stat.h>

long long OpenBpwFile(const char *fileName) {
    struct stat st;
    return fileName && !stat(fileName, &st) && S_ISREG(st.st_mode) ? (long long)st.st_size : -1;
}
