/* Plain stand-in for the native class-protection runtime: protects and decrypts nothing. */
#include <stdio.h>

int JNI_OnLoad(void *vm, void *reserved) {
    fputs("stand-in runtime loaded\n", stderr);
    return 0x00010008; /* JNI_VERSION_1_8 */
}
