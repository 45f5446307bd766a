package com.pelnenix.bearing.client.util;

import android.text.TextUtils;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Presents a name valued as the user prefers: contains first, last, and optionally display name.
 */
public class FullName
{
  private String firstName;
  private String lastName;
  private String displayName;
  private String suffix;
  // 200: first last, 201: last, first, anything else: initials
  private int displayOrder;

  public FullName(String firstName, String lastName) {
    this(firstName, lastName, 200);
  }

  public FullName(String firstName, String lastName, int displayOrder) {
    this(firstName, lastName, null, displayOrder);
  }

  public FullName(String firstName, String lastName, String displayName) {
    this(firstName, lastName, displayName, 200);
  }

  public FullName(String firstName, String lastName, String displayName,
      String suffix) {
    this(firstName, lastName, displayName, suffix, 200);
  }

  public FullName(String firstName, String lastName, String displayName, int displayOrder)
  {
    this(firstName, lastName, displayName, null, displayOrder);
  }

  public FullName(String firstName, String lastName, String displayName, String suffix,
      int displayOrder)
  {
    this.firstName = firstName;
    this.lastName = lastName;
    this.displayName = displayName;
    this.suffix = suffix;
    this.displayOrder = displayOrder;
  }

  @Override
  public String toString()
  {
    if (displayOrder == 200)
    {
      return generateString(getFirstLastName());
    }
    else if (displayOrder == 201)
    {
      return generateString(getLastFirstName());
    }
    else
    {
      return getInitials();
    }
  }

    private String generateString(String fullName)
  {
    if (useDisplayName(fullName, displayName))
    {
      return displayName;
    }
    else
    {
      if (TextUtils.isEmpty(fullName))
      {
        fullName = generateFallback();
      }
      if (!TextUtils.isEmpty(suffix))
      {
        StringBuilder sb = new StringBuilder();
        sb.append(fullName);
        if (sb.length() > 0)
        {
          sb.append(", ");
        }
        sb.append(suffix);
        fullName = sb.toString();
      }
      return fullName;
    }
  }

  private String getFirstLastName()
  {
    if (TextUtils.isEmpty(firstName) || TextUtils.isEmpty(lastName))
    {
      return null;
    }
    else
    {
      return String.format("%s %s", firstName, lastName);
    }
  }

  private String getLastFirstName()
  {
    if (TextUtils.isEmpty(firstName) || TextUtils.isEmpty(lastName))
    {
      return null;
    }
    else
    {
      return String.format("%s, %s", lastName, firstName);
    }
  }

  private boolean useDisplayName(String fullName, String displayName)
  {
    if (!TextUtils.isEmpty(displayName) && (TextUtils.isEmpty(fullName) ||
        (!TextUtils.isEmpty(fullName) && !displayName.equals(fullName))))
    {
      return true;
    }
    return false;
  }

  /**
   * Calculates the initials of the name. If a displayName is set, only its
   * first non-space character is used. Otherwise the first non-space
   * characters of the first and last name are used. Any white space in the
   * names is ignored so that the first and last names are distinct initials.
   *
   * @return Null for empty or null first and last names, otherwise the first initial of each given name
   */
  private String getInitials() {
    Pattern spacePattern = Pattern.compile("[\\s]", Pattern.UNICODE_CASE);
    if (!TextUtils.isEmpty(displayName)) {
      String formattedName = displayName.replaceAll(spacePattern.pattern(), "");
      if (!TextUtils.isEmpty(formattedName)) {
        return formattedName.substring(0,1).toUpperCase(Locale.US);
      }
    } else {
      StringBuilder sb = new StringBuilder();

      if (!TextUtils.isEmpty(firstName)) {
        String formattedFirstName = firstName.replaceAll(spacePattern.pattern(), "");
        if (!TextUtils.isEmpty(formattedFirstName)) {
          sb.append(formattedFirstName.substring(0,1).toUpperCase(Locale.US));
        }
      }

      if (!TextUtils.isEmpty(lastName)) {
        String formattedLastName = lastName.replaceAll(spacePattern.pattern(), "");
        if (!TextUtils.isEmpty(formattedLastName)) {
          sb.append(formattedLastName.substring(0,1).toUpperCase(Locale.US));
        }
      }

      if (!TextUtils.isEmpty(sb.toString())) {
        return sb.toString();
      }
    }
    return null;
  }

  private String generateFallback()
  {
    if (!TextUtils.isEmpty(firstName))
    {
      return firstName;
    }
    if (!TextUtils.isEmpty(lastName))
    {
      return lastName;
    }
    return null;
  }
}
