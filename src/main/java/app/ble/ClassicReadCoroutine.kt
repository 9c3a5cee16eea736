package app.ble

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeout
import java.io.InputStream

/**
 * Returns 0 if no bytes were available; withTimeout throws once an await exceeds timeout.
 */
suspend fun CoroutineScope.classicRead(stream: InputStream, buffer: ByteArray, offset: Int, length: Int, timeout: Long): Int {
    var bytesRead = 0
    var c = 3

    while (bytesRead == 0 && c > 0) {
        // a new read each pass: a finished job would only give its first result again
        val readJob = async {
            if (stream.available() > 0) {
                stream.read(buffer, offset, length)
            } else {
                0
            }
        }
        withTimeout(timeout) {
            bytesRead = readJob.await()
        }
        delay(timeout)
        c--
    }

    return bytesRead
}
