/*
 * Reads through to a wrapped stream until a byte limit is reached, then reports end of stream;
 * bytes taken by reads and skips are counted for getBytesRead.
 */
import java.io.IOException;
import java.io.InputStream;

final class BoundedInputStream extends InputStream {

   private final InputStream source;
   private int bytesRead;
   private final int length;


   public BoundedInputStream(InputStream source, long limit) {
      this.source = source;
      this.length = (int)limit;
   }

   public final int read() throws IOException {
      if(this.bytesRead >= this.length) {
         return -1;
      } else {
         int result = this.source.read();
         ++this.bytesRead;
         return result;
      }
   }

   public final int read(byte[] buffer, int offset, int count) throws IOException {
      if(this.bytesRead >= this.length) {
         return -1;
      } else {
         // The request is trimmed to what remains: with limit 100 and 90 already read, a count of
         // 20 asks the source for 10.
         if(this.bytesRead + count >= this.length) {
            count = this.length - this.bytesRead;
         }

         int result = this.source.read(buffer, offset, count);
         // A -1 end-of-stream result from the source is not counted.
         if(result > 0) {
            this.bytesRead += result;
         }
         return result;
      }
   }

   public final long skip(long n) throws IOException {
      // Skips are trimmed the same way, and only the bytes the source reports as skipped are
      // counted.
      if(n + this.bytesRead > this.length) {
         n = this.length - this.bytesRead;
      }

      long skipped = this.source.skip(n);
      this.bytesRead = (int)(this.bytesRead + skipped);
      return skipped;
   }

   public final int getBytesRead() {
      return this.bytesRead;
   }
}
