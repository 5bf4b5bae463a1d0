package com.bradanor.webapi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.TimeZone;

public class Util
{
	private static final char[] standardAlphabet = new char[64];
	
	private final static char[] urlSafeAlphabet;

	private static char[] encodeBlock(byte [] blob, int start,
			int blobLength,
			char [] alphabet
			)  {

		final int outLength = (blobLength*4 + 2)/3;
		final char out[] = new char [ outLength ];

		int idx = start; // index within the input stream to start
		int opos = 0; // position within the output storage

		while (idx < start + blobLength)  {

			final int b0 = (blob[idx+0] & 0xFF);
			final int b1 = ((idx+1) < blobLength) ? (blob[idx+1] & 0xFF) : 0;
			final int b2 = ((idx+2) < blobLength) ? (blob[idx+2] & 0xFF) : 0;

			// Highest six bits of byte A
			final int c0 = (b0 >>> 2);

			// Low two bits of byte A.
			// High four bits of byte B
			final int c1 = ((b0 & 0x03) << 4) 
				| (b1 >>> 4);

			// Low six bits of byte B.
			// Top two bits of Byte C.
			final int c2 = ((b1 & 0x0f) << 2)
				| ((b2) >>> 6);

			// Low six bits of Byte C
			final int c3 = (b2 & 0x3f);

			// the first two characters are always written; the rest only while output room remains
			out[opos++] = alphabet[c0];
			out[opos++] = alphabet[c1];

			if (opos < outLength)
			{
				out[opos++] = alphabet[c2];

				if (opos < outLength)
				{
					out[opos++] = alphabet[c3];
				}

			}			

			idx += 3;

		}	

		return out;
	}
	
	public static String base64encode(byte[]payload, boolean urlSafe)
	{
		String retval = null;
		
		if (urlSafe)
		{
			retval = String.valueOf(encodeBlock(payload, 0, payload.length, urlSafeAlphabet));
			
			switch (retval.length()%4)
			{
			case 0:
				break;
			case 1: retval = retval + "%3D%3D%3D"; break;
			case 2: retval = retval + "%3D%3D"; break;
			case 3: retval = retval + "%3D"; break;		
			}

		}
		else
		{
			retval = String.valueOf(encodeBlock(payload, 0, payload.length, standardAlphabet));
			
			switch (retval.length()%4)
			{
			case 0:
				break;
			case 1: retval = retval + "==="; break;
			case 2: retval = retval + "=="; break;
			case 3: retval = retval + "="; break;		
			}
		}
		
		return retval; 
	}
	
	
	static 
	{
		int idx = 0;
		
		for (char i = 'A'; i <= 'Z'; i++)
		{
			standardAlphabet[idx++] = i;
			
		}
		
		for (char i = 'a'; i <= 'z'; i++)
		{
			standardAlphabet[idx++] = i;
			
		}
		
		for (char i = '0'; i <= '9'; i++)
		{
			standardAlphabet[idx++] = i;
		}

		
		standardAlphabet[idx++] = '+';
		standardAlphabet[idx++] = '/';
		
		urlSafeAlphabet = Arrays.copyOf(standardAlphabet, 64);
		urlSafeAlphabet[62] = '-';
		urlSafeAlphabet[63] = '_';
	}
	
	public static class EvenSimplerDateFormat
	{
		public static class DateParseException extends Exception
		{
			private static final long serialVersionUID = 1L;

			public DateParseException(String s, int offset, Throwable exception)
			{
				super(buildMessage(s, offset), exception);
			}
			
			public DateParseException(String s, int offset)
			{
				super(buildMessage(s, offset));
			}
			
			private static String buildMessage(String s, int offset)
			{
				return String.format("parse failed: %1$s at offset %2$d", s, offset);
			}
		}
		
		private class CalendarHolder extends ThreadLocal
		{	
			@Override
			public Object initialValue()
			{
				return new GregorianCalendar(timeZone);
			}
		}

		private final CalendarHolder calendars;
		final private String pattern;
		final private TimeZone timeZone;
		final private ArrayList<FieldSlot> slots;

		private static final String padFormats[] =
			{ 
				"%1$d", //INVALID 0-length field
				"%1$d", //INVALID 1-length field
				"%1$02d", // digit2
				"%1$03d", // digit3
				"%1$04d" // digit4
			};

		private static final FieldSpec fieldSpecs[]
		    = 
		    {
				new FieldSpec("yyyy", GregorianCalendar.YEAR),
				new FieldSpec("MM", GregorianCalendar.MONTH, 1),
				new FieldSpec("DD", GregorianCalendar.DAY_OF_MONTH),
				new FieldSpec("HH", GregorianCalendar.HOUR_OF_DAY),
				new FieldSpec("mm", GregorianCalendar.MINUTE),
				new FieldSpec("ss", GregorianCalendar.SECOND),
		    };

		private static class FieldSpec
		{
			public FieldSpec(String token, int calendarField, int addend)
			{
				this.token = token;
				this.calendarField = calendarField;
				this.addend = addend;
			}
			
			public FieldSpec(String token, int calendarField)
			{
				this.token = token;
				this.calendarField = calendarField;
				this.addend = 0;
			}
			
			// pattern substring to search for
			public String token;
			// GregorianCalendar field -- GregorianCalendar.YEAR, etc.
			int calendarField;
			// GregorianCalendar counts months from 0
			int addend;
			
		}
		
		private static class FieldSlot
		{
			public FieldSlot(int start, int length, int calendarField,
					int addend)
			{
				super();
				this.start = start;
				this.length = length;
				this.calendarField = calendarField;
				this.addend = addend;
			}
			// extent of the field in the parent string
			public int start;
			public int length;
			public int calendarField;
			public int addend;
			
		}
		
		public EvenSimplerDateFormat(String s, TimeZone tz)
		{
			this.calendars = new CalendarHolder();
			this.pattern = s;
			timeZone = tz;
			
			slots = new ArrayList<FieldSlot>();
			
			for (FieldSpec f : fieldSpecs)
			{
				int index = s.indexOf(f.token);
				if (index != -1)
					slots.add(new FieldSlot(index, f.token.length(), f.calendarField, f.addend));
			}
		}
		
		public String format(Date d)
		{
			StringBuilder retval = new StringBuilder(pattern);
			
			GregorianCalendar c = (GregorianCalendar)calendars.get();
			
			c.setTime(d);
			
			for (FieldSlot slot : slots)
			{
				String s = String.format(padFormats[slot.length], c.get(slot.calendarField) + slot.addend);
				if (s.length() != slot.length)
					s = s.substring(0, slot.length);
				retval.replace(slot.start, slot.start + slot.length, s);	
			}
			
			return retval.toString();
		}
		
		
		
		public Date parse(String s, int startOffset) throws DateParseException
		{
			int currentPos = 0;
			try
			{
				GregorianCalendar c = (GregorianCalendar)calendars.get();
				c.clear();
				
				for (FieldSlot slot : slots)
				{
					/* Parse the field at the slot's position relative to startOffset */
					currentPos = slot.start + startOffset;
					String value = s.substring(currentPos, currentPos + slot.length);
					int intval = Integer.parseInt(value) - slot.addend;
					c.set(slot.calendarField, intval);
					
				}
				
				return c.getTime();
			}
			catch (NumberFormatException e)
			{
				throw new DateParseException(s, currentPos);
			}
			catch (StringIndexOutOfBoundsException e)
			{
				throw new DateParseException(s, currentPos);
			}
		}
		
		public Date parse(String s) throws DateParseException
		{
			return parse(s, 0);
		}	
	}
		
	/******************************************************************
	 * a Cache holds objects and recycles them.
	 ******************************************************************/
	public static class Cache <U> 
	{
		boolean flushed = false;
		
		final LinkedList<U> items;
		final int capacity;
		final Factory<U> factory;
		
		public Cache(int _capacity, Factory<U> _factory)
		{
			items = new LinkedList<U>();
			capacity = _capacity;
			factory = _factory;
		}
		
		synchronized U pollItem()
		{
			if (items.isEmpty())
				return null;
			return items.removeFirst();
		}
		
		public void flush()
		{
			flushed = true;
			
			U item;
			
			while((item = pollItem()) != null)
				factory.recycle(item);
		}
		
		public U get()
		{
			U retval = pollItem();
			
			if (retval == null)
				retval = factory.create();
			
			return retval;
		}
		
		public void put(U item)
		{
			U defunct = addAndEvict(item);
			
			if (defunct != null)
				factory.recycle(defunct);
		}
		
		/**
		 * Adds the item at the front of the list and evicts the oldest
		 * one when the capacity is exceeded.  Once flushed, the item
		 * itself is returned for recycling.
		 *
		 * @param item
		 * @return evictee
		 */
		synchronized U addAndEvict(U item)
		{
			if (flushed)
				return item;
			
			items.addFirst(item);
			
			if (items.size() > capacity)
				return items.removeLast();
			
			return null;
		}	
	}
	
	public interface Factory <D>
	{
		public D create();
		/**
		 * If this function would be a no-op for the supplied
		 * object, then it must not do anything.  In particular,
		 * it must not hold a reference to the object or use any
		 * data from it.
		 */
		public void recycle(D obj);
	}
	
	public static class ThreadControl
	{
		boolean stopped = false;
		boolean paused = true;
		
		public boolean isStopped()
		{
			return !sleep(0);
		}
	
		/**
		 * Pause the thread at the next sleep
		 */
		public synchronized void pause()
		{
			paused = true;
		}
		
		/**
		 * unpause the thread immediately
		 *
		 */
		public synchronized void unpause()
		{
			if (paused)
			{
				paused = false;
				notifyAll();
			}
		}
		
		/**
		 * Stop the thread immediately. 
		 */
		public synchronized void stop()
		{
			stopped = true;
			notifyAll();
		}

		
		
		/**
		 * Wait for the given time, then while paused
		 *
		 * @param millis
		 * @return {@code false} if the thread should exit
		 */
		public synchronized boolean sleep(int millis)
		{	
			if (stopped)
				return false;
			
			try
			{
				if (millis != 0)
					wait(millis);
				
				while (paused && !stopped)
					wait();		
			}
			catch(InterruptedException e)
			{
				return false; // stop
			}
			
			return !stopped;
			
		}
	}

}
