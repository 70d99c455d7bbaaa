package com.brirovan.firstsmile.common;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.util.Log;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Reads every email row from the contacts provider and wraps each one in an Emails item, in
 * provider order.
 */
public class EmailContact{

  //function to get all contact from user phone
  public ArrayList<Item> getAllContactEmail(Context context){

      //log to check whether the function work or not
      long startTime = System.nanoTime();
      Log.i("load data", "getAllContactEmail begin");

      // Always returned, never null; if the query or a row read throws, the list holds whatever
      // rows were added before that.
      ArrayList<Item> results = new ArrayList<Item>();

      try
      {
          // Get the ContentResolver
          ContentResolver cr = context.getContentResolver();

          // specify columns to output
          String[] PROJECTION = new String[] {
                  ContactsContract.CommonDataKinds.Email.DISPLAY_NAME,
                  ContactsContract.CommonDataKinds.Email.DATA1

          };

          //Run query
          Cursor cur = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, PROJECTION, null, null, null);

          // The finally block closes the cursor even when reading a row throws.
          try {

              // setup keys
              final int DISPLAY_NAME = cur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DISPLAY_NAME);
              // Column indices are looked up once, before the loop, rather than once per row.
              final int DATA1 = cur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA1);

              // looping for retrieve all data
              while (cur.moveToNext()) {

                  //getting field data
                  String displayName = cur.getString(DISPLAY_NAME);
                  String email = cur.getString(DATA1);

                  // Rows without an address are skipped. The display name may still be null here,
                  // unlike in getFavContactEmail.
                  if(email != null)
                      results.add(new Emails(displayName, email));

              }

          } catch (Exception ex) {
              ex.printStackTrace();

          } finally {
              // close cursor after finish query
              cur.close();
          }
      } catch (Exception ex) {
          ex.printStackTrace();
      }

      //check time for retrieve data
      long normalListStopTime = System.nanoTime();
      long timeTaken = normalListStopTime - startTime;
      // Converts nanoseconds to seconds for the log, e.g. 1234567890 ns gives 1.23457 with the
      // "#.#####" pattern.
      double difference = (timeTaken/1e9);
      DecimalFormat df = new DecimalFormat("#.#####");
      Log.i("load data", "done, time taken: " + df.format(difference));

      // return results
      return results;
  }

    //function to get favorite contact from user phone
    public ArrayList<Item> getFavContactEmail(Context context){

        // Only starred rows with a non-empty address are kept. Names that are not addresses sort
        // first, then by name, then by address ignoring case.
        ArrayList<Item> emailLists = new ArrayList<Item>();

        try
        {
            // Get the ContentResolver
            ContentResolver cr = context.getContentResolver();

            // specify columns to output
            String[] PROJECTION = new String[] {
                    ContactsContract.Contacts._ID,
                    ContactsContract.Contacts.DISPLAY_NAME,
                    ContactsContract.Contacts.PHOTO_ID,
                    ContactsContract.Contacts.STARRED,
                    ContactsContract.CommonDataKinds.Email.DATA1,
                    ContactsContract.CommonDataKinds.Email.CONTACT_ID

            };

            //sorting query
            final String SORT_ORDER =
                    // names that are not email addresses come first
                    "CASE WHEN " + ContactsContract.Contacts.DISPLAY_NAME + " NOT LIKE '%@%' THEN 1 ELSE 2 END, " +
                            ContactsContract.Contacts.DISPLAY_NAME + ", "
                            + ContactsContract.CommonDataKinds.Email.DATA + " COLLATE NOCASE";

            //only starred contacts with a non-empty email
            String FILTER = ContactsContract.CommonDataKinds.Email.DATA1 + " NOT LIKE '' AND " + ContactsContract.Contacts.STARRED + "='1'";

            //Run query
            Cursor cur = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, PROJECTION, FILTER, null, SORT_ORDER);

            try {
            if (cur.getCount() > 0)
            {
                //looping for retrieve all data
                while (cur.moveToNext())
                {
                    //getting field data
                    String name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    String emailAddress = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA1));

                    // Both values must be non-null because CheckIsDuplicate calls equals on the
                    // stored names.
                    if(emailAddress != null && name != null)
                    {
                        // The same name and address pair is stored once. The check scans the whole
                        // list for each row, so cost grows with the square of the row count.
                        if(!CheckIsDuplicate(emailLists,emailAddress,name)) {
                            emailLists.add(new Emails(name, emailAddress));
                        }
                    }
                }
            }
            } finally {
                cur.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return emailLists;
    }

    //function to get Suggestion contact from user phone
    public ArrayList<com.brirovan.firstsmile.common.Item> getSuggestContactEmail(Context context){

        ArrayList<Item> emailLists = new ArrayList<Item>();

        // Takes the starred and frequent contacts, then runs one email query per contact. There is
        // no duplicate check, so a contact with several addresses gives several items.
        try {

            //specify columns to output
            String projection[] = new String[]{
                    ContactsContract.Contacts._ID,
                    ContactsContract.Contacts.DISPLAY_NAME};

            // Get the ContentResolver
            ContentResolver cr = context.getContentResolver();

            //Run query
            Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_STREQUENT_URI, projection, null, null, null);
            try {
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {

                    //getting field id and name
                    String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                    String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

                    //Get email using data1 field
                    Cursor emailCursor = cr.query(
                            ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                            null,
                            ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
                            new String[]{id}, null);

                    while (emailCursor.moveToNext()) {

                        String email = emailCursor.getString(emailCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA1));

                        if (email != null && name != null) {
                            emailLists.add(new Emails(name, email));
                        }
                    }
                    // Each per-contact cursor is closed before the next contact is read.
                    emailCursor.close();
                }
            }
            } finally {
                cursor.close();
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }


        return emailLists;
    }

    //function to check duplicate contact and email
    private boolean CheckIsDuplicate(ArrayList<Item> list,String email,String name)
    {
        //default value of boolean
        boolean duplicate = false;
        //looping to check all the object of array
        for(Item item : list){
            //converting object item to email object
            Emails emails = (Emails) item;
            //get name and email
            String emailName = emails.getDisplayName();
            // Every item in the list must be an Emails, or the cast above throws
            // ClassCastException.
            String emailAdd = emails.getEmail();
            //checking name and email
            if(emailName.equals(name) && emailAdd.equals(email))
                duplicate = true;
        }
        //return duplicate boolean
        return duplicate;
    }
}
