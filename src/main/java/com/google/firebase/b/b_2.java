/*
 * Holds one nullable token string, and equality, hash code and text form all come from that field
 * alone.
 */
package com.google.firebase.b;

import android.support.annotation.Nullable;

import com.google.android.gms.common.internal.Objects;

public class b_2
{
	private String token;

	public b_2(@Nullable final String token)
	{
		this.token = token;
	}

	@Override
	public boolean equals(final Object o)
	{
		if (!(o instanceof b_2))
		{
			return false;
		}
		else
		{
			final b_2 other = (b_2) o;
			// Objects.equal treats two null tokens as equal, so two instances built with null
			// compare equal and share a hash code.
			return Objects.equal(token, other.token);
		}
	}

	@Override
	public int hashCode()
	{
		return Objects.hashCode(token);
	}

	@Override
	public String toString()
	{
		return Objects.toStringHelper(this)
				 .add("token", token)
				 .toString();
	}
}
