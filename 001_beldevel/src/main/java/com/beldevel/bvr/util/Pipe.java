package com.beldevel.bvr.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A Pipe is a holding space for bytes which provides input and output
 * streams that can be accessed in a thread safe manner. The output stream
 * can be used to write bytes into the Pipe, which can then be read from the
 * input stream.
 *
 */
public class Pipe
{
  /**
   * This buffer contains the actual data associated with this Pipe.
   * Bytes are removed from buffer starting at used and moving forwards. When
   * used reaches the end of the buffer it is reset to 0 and keeps going.
   * Bytes are added to the Pipe by putting them in the buffer array at
   * free. The real number of available bytes is always one less
   * than the number of bytes in the buffer array. This is so that free
   * can be distinguished from used when they are equal.
   */
  private byte[] buffer;
  /**
   * used is the read position and free the write position. The pipe is empty exactly when they are
   * equal, and full when free sits one slot behind used, cyclically.
   */
  private int used = 0;
  private int free = 0;

  /**
   * Once set to true by a close method, nothing in this class sets either flag back to false.
   */
  private boolean endOfOutputStream = false;
  private boolean endOfInputStream = false;

  private InputStream inputStream;
  private OutputStream outputStream;

  /**
   * These the only constructors for this class.
   */
  public Pipe(int size)
  {
    // A size of zero or less falls back to 4096. Usable capacity is one byte less than size, so a
    // pipe of size 4 holds at most 3 bytes.
    if (size <= 0) size = 4 * 1024;
    buffer = new byte[size];

    // The streams only delegate. All locking happens in the synchronized Pipe methods, so both
    // streams share the one monitor.
    inputStream = new InputStream()
    {
      public int read()
      {
        return Pipe.this.read();
      }
      public int read(byte[] b)
      {
        return Pipe.this.read(b, 0, b.length);
      }
      public int read(byte[] b, int offset, int length)
      {
        return Pipe.this.read(b, offset, length);
      }
      public int available()
      {
        return Pipe.this.available();
      }
      public void close()
      {
        Pipe.this.closeInputStream();
      }
    };

    outputStream = new OutputStream()
    {
      public void write(int b)
        throws IOException
      {
        Pipe.this.write(b);
      }
      public void write(byte[] b)
        throws IOException
      {
        write(b, 0, b.length);
      }
      public void write(byte[] b, int offset, int length)
        throws IOException
      {
        Pipe.this.write(b, offset, length);
      }
      public void flush()
      {
        Pipe.this.flush();
      }
      public void close()
      {
        Pipe.this.closeOutputStream();
      }
    };
  }

  public Pipe()
  {
    this(4 * 1024);
  }

  /**
   * This method retrieves the InputStream object that was created for this
   * Pipe. It can then be used to read from the Pipe.
   */
  public InputStream getInputStream()
  {
    return inputStream;
  }

  /**
   * This method retrieves the OutputStream object that was created for this
   * Pipe. It can then be used to write to the Pipe.
   */
  public OutputStream getOutputStream()
  {
    return outputStream;
  }

  /**
   * This method adds the one byte only to the Pipe. If the pipe cannot fit
   * that one byte it waits until it can. To be exact, if after adding, free
   * could come to equal used then the pipe is full.
   */
  public synchronized void write(int b)
    throws IOException
  {
    // A closed output side throws. A closed input side quietly drops the byte, since no reader
    // remains.
    if (endOfOutputStream)
      throw new IOException("Attempt to write to a pipe that was closed.");
    if (endOfInputStream)
    {
      return;
    }

    while (true)
    {
      // Full test: the slot after free is used, either directly or by wrap-around when free is the
      // last index and used is 0.
      if (used != free + 1 && (used != 0 || free != buffer.length - 1))
      {
        buffer[free] = (byte)b;
        free++;
        if (free >= buffer.length) free = 0;
        notify();
        return;
      }

      try
      {
        // An interrupt only leads to the closure checks below and another wait. It is never passed
        // on.
        wait();
      }
      catch (InterruptedException e) {}

      if (endOfOutputStream)
        throw new IOException("Attempt to write to a pipe that was closed.");
      if (endOfInputStream)
      {
        return;
      }
    }
  }

  /**
   * This method adds the passed-in data onto the pipe. If the Pipe does not
   * have enough space for all of the data then the method blocks and until
   * all of it can be added. If more data than the size of the Pipe buffer is
   * being added, then this is accomplished through multiple iterations of
   * adding what bytes can be added then waiting for theose bytes to be
   * removed and then adding some more.
   */
  public synchronized void write(byte[] b, int offset, int length)
    throws IOException
  {
    if (endOfOutputStream)
      throw new IOException("Attempt to write to a pipe that was closed.");
    if (endOfInputStream)
    {
      return;
    }

    while (length > 0)
    {
      if (used != free + 1 && (used != 0 || free != buffer.length - 1))
      {
        // x is the contiguous room from free without wrapping and without reaching used. With
        // length 8, used 3 and free 5, x is 3 (slots 5 to 7) and free wraps to 0. The next pass
        // gets x = 3 - 0 - 1 = 2. When used is 0, the last slot is kept empty.
        int x = free < used ? used - free - 1 : (buffer.length - free - (used == 0 ? 1 : 0));
        if (length <= x)
        {
          System.arraycopy(b, offset, buffer, free, length);
          free += length;
          length = 0;
        }
        else
        {
          System.arraycopy(b, offset, buffer, free, x);
          free += x;
          length -= x;
          offset += x;
        }
        if (free >= buffer.length) free = 0;
        // A reader is woken after each chunk, so writes larger than the buffer can drain while
        // this method waits.
        notify();
      }

      else
      {
        try
        {
          wait();
        }
        catch (InterruptedException e) {}

        if (endOfOutputStream)
          throw new IOException("Attempt to write to a pipe that was closed.");
        if (endOfInputStream)
        {
          return;
        }
      }
    }
  }

  /*
   * This method blocks until there are no more bytes in the pipe, meaning
   * until the consumer has gotten them all. Notice that after getting this
   * lock, it tests if either the input or the output streams are closed. If
   * either of them are closed then the method can simply return. The
   * reasoning here is, as follows: 1) if the input stream is closed, then the
   * consumer is gone and won't consume any bytes, therefore no need to wait
   * around 2) if the output stream is closed, then it stands to reason that
   * it can't have moved any bytes, therefore it must already have flushed.
   */
  public synchronized void flush()
  {
    if (endOfInputStream || endOfOutputStream)
    {
      return;
    }

    // Waits until a reader has taken every byte. Closing either side also ends the wait.
    while (used != free)
    {
      try
      {
        wait();
      }
      catch (InterruptedException e) {}
      if (endOfInputStream || endOfOutputStream)
      {
        return;
      }
    }
  }

  /*
   * This method retrieves one byte out of the stream. If there are no bytes
   * available it blocks until there are.
   */
  public synchronized int read()
  {
    // After the output side closes, remaining bytes are still delivered. -1 comes only once the
    // pipe is empty.
    if (endOfInputStream ||
        (endOfOutputStream && used == free))
    {
      return -1;
    }

    while (used == free)
    {
      try
      {
        wait();
      }
      catch (InterruptedException e) {}

      if (endOfInputStream ||
          (endOfOutputStream && used == free))
      {
        return -1;
      }
    }

    byte bite = buffer[used];
    used++;
    if (used >= buffer.length) used = 0;
    notify();

    // Masking keeps results in 0 to 255 so that -1 stays reserved for end of stream.
    return bite & 0xFF;
  }

  /*
   * This method retrieves a series of byte out of the stream. If there are no
   * bytes available it blocks until there are, then grabs however many it
   * can, then returns. It actually retrieves all the bytes available
   * currently and then returns. The method does not wait for however many
   * bytes actually want b to return.
   */
  public synchronized int read(byte[] b, int offset, int length)
  {
    if (endOfInputStream ||
        (endOfOutputStream && used == free))
    {
      return -1;
    }

    else if (length <= 0)
      return 0;

    while (used == free)
    {
      try
      {
        wait();
      }
      catch (InterruptedException e) {}

      if (endOfInputStream ||
          (endOfOutputStream && used == free))
      {
        return -1;
      }
    }

    try
    {
      if (used < free)
      {
        int x = free - used;
        if (length <= x)
        {
          System.arraycopy(buffer, used, b, offset, length);
          used += length;
          return length;
        }
        else                   // if (length > x)
        {
          System.arraycopy(buffer, used, b, offset, x);
          // All data was taken, so both positions reset to 0, which leaves the whole buffer
          // contiguous for the writer.
          free = used = 0;
          return x;
        }
      }

      else                      // if (used > free)
      {
        // Here the data wraps: x bytes run from used to the end, then free bytes from 0. With
        // length 8, used 6 and free 2, a request for 3 copies slots 6, 7 and 0 and sets used to 1.
        // A request for 5 gets the 4 available.
        int x = buffer.length - used;

        if (length <= x)
        {
          System.arraycopy(buffer, used, b, offset, length);
          used += length;
          if (used >= buffer.length) used = 0;
          return length;
        }
        else if (length <= x + free)
        {
          System.arraycopy(buffer, used, b, offset, x);
          System.arraycopy(buffer, 0, b, offset + x, length - x);
          used = length - x;
          return length;
        }
        else                   // if (length > x + free)
        {
          System.arraycopy(buffer, used, b, offset, x);
          System.arraycopy(buffer, 0, b, offset + x, free);

          int total = x + free;
          free = used = 0;
          return total;
        }
      }
    }

    finally
    {
      // Runs on every return from the copy, so a writer blocked on a full pipe is woken.
      notify();
    }
  }

  /*
   * This method returns the number of bytes available in the stream, meaning
   * that it returns the number of bytes actually in the pipe at the time of
   * the call. Once the method has returned though, this number can be
   * changed at any point.
   */
  public synchronized int available()
  {
    if (endOfInputStream ||
        (endOfOutputStream && used == free))
    {
      return 0;
    }

    // With length 8, used 6 and free 2, the wrapped count is 2 - 6 + 8 = 4.
    if (used <= free)
      return free - used;
    else
      return free - used + buffer.length;
  }

  /*
   * This method closes the input side of the pipe. If the output side has
   * already been closed, the buffer is also cleaned up because no one knows
   * anything about it anymore (both items are closed, no one back from the
   * dead will get this pipe again).
   */
  public synchronized void closeInputStream()
  {
    endOfInputStream = true;

    // With both sides closed the buffer is dropped. Every method checks the flags before touching
    // the buffer, so none reaches it once it is null.
    if (endOfOutputStream)
    {
      buffer = null;
      free = used = 0;
    }

    /*
     * This has to be notifyAll(), because it is possible for any number of
     * threads to be waiting on this buffer and they all have to wake up.
     */
    notifyAll();
  }

  /*
   * This method closes the output side of the pipe. If the input side has
   * already been closed, the buffer is also cleaned up because no one knows
   * anything about it anymore (both items are closed, no one back from
   * the dead will get this pipe again).
   */
  public synchronized void closeOutputStream()
  {
    endOfOutputStream = true;

    if (endOfInputStream)
    {
      buffer = null;
      free = used = 0;
    }

    /*
     * This has to be notifyAll(), because it is possible for any number of
     * threads to be waiting on this buffer and they all have to wake up.
     */
    notifyAll();
  }

  /**
   * This method closes the Pipe and all its streams and throws the pipe into
   * disrepute.
   */
  public synchronized void close()
  {
    endOfInputStream = endOfOutputStream = true;
    buffer = null;
    free = used = 0;
    notifyAll();
  }
}
