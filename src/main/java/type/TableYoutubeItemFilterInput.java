/*
 * Holds an optional filter for each of nine item fields and turns the defined ones into a GraphQL
 * input object. Callers get a Builder, set any subset of fields and call build; the resulting
 * instance exposes each filter's value and a marshaller that writes only the fields the builder
 * set. Each field sits in an Apollo Input wrapper, so a field never set (absent, left out of the
 * output) stays distinct from one set to null (written as an explicit null). Text fields take a
 * string filter, while pub_date and the two counts take an int filter.
 */
package type;

import com.apollographql.apollo.api.Input;
import com.apollographql.apollo.api.InputFieldMarshaller;
import com.apollographql.apollo.api.InputFieldWriter;
import com.apollographql.apollo.api.InputType;

import java.io.IOException;

import javax.annotation.Nullable;

public final class TableYoutubeItemFilterInput implements InputType
{
   /**
    * Each field must be a non-null Input wrapper; the wrapper, not the field, carries absence, and
    * the Builder supplies Input.absent() for anything not set.
    */
   private final Input<TableStringFilterInput> app_id;
   
   private final Input<TableIntFilterInput> pub_date;
   
   private final Input<TableStringFilterInput> duration;
   
   private final Input<TableStringFilterInput> image_url;
   
   private final Input<TableIntFilterInput> like_count;
   
   private final Input<TableIntFilterInput> view_count;
   
   private final Input<TableStringFilterInput> link;
   
   private final Input<TableStringFilterInput> source;
   
   private final Input<TableStringFilterInput> title;
   
   /**
    * Package-private, so outside code goes through builder(); the wrappers are stored as given
    * with no null check, and a null argument would fail later in a getter or in marshal.
    */
   TableYoutubeItemFilterInput(Input<TableStringFilterInput> app_id, Input<TableIntFilterInput> pub_date, Input<TableStringFilterInput> duration,
      Input<TableStringFilterInput> image_url, Input<TableIntFilterInput> like_count, Input<TableIntFilterInput> view_count,
      Input<TableStringFilterInput> link, Input<TableStringFilterInput> source, Input<TableStringFilterInput> title)
   {
      this.app_id = app_id;
      this.pub_date = pub_date;
      this.duration = duration;
      this.image_url = image_url;
      this.like_count = like_count;
      this.view_count = view_count;
      this.link = link;
      this.source = source;
      this.title = title;
   }
   
   /**
    * Unwraps the Input, so this returns null both when app_id was never set and when it was set to
    * null; only the marshaller tells the two apart. The other eight getters work the same way.
    */
   public @Nullable TableStringFilterInput app_id()
   {
      return this.app_id.value;
   }
   
   public @Nullable TableIntFilterInput pub_date()
   {
      return this.pub_date.value;
   }
   
   public @Nullable TableStringFilterInput duration()
   {
      return this.duration.value;
   }
   
   public @Nullable TableStringFilterInput image_url()
   {
      return this.image_url.value;
   }
   
   public @Nullable TableIntFilterInput like_count()
   {
      return this.like_count.value;
   }
   
   public @Nullable TableIntFilterInput view_count()
   {
      return this.view_count.value;
   }
   
   public @Nullable TableStringFilterInput link()
   {
      return this.link.value;
   }
   
   public @Nullable TableStringFilterInput source()
   {
      return this.source.value;
   }
   
   public @Nullable TableStringFilterInput title()
   {
      return this.title.value;
   }
   
   public static Builder builder()
   {
      return new Builder();
   }
   
   /**
    * Returns a new anonymous marshaller that reads this instance's wrappers each time marshal
    * runs; fields are written in a fixed order, app_id first and title last.
    */
   public InputFieldMarshaller marshaller()
   {
      return new InputFieldMarshaller() {
         @Override
         public void marshal(InputFieldWriter writer) throws IOException
         {
            // Skipping undefined wrappers leaves never-set filters out of the object entirely,
            // which is not the same as sending null for them.
            if (TableYoutubeItemFilterInput.this.app_id.defined)
            {
               // A defined wrapper holding a value delegates to that nested filter's own
               // marshaller; a defined wrapper holding null writes app_id as an explicit null. For
               // example, builder().app_id(null).build() writes "app_id": null and no other key.
               writer.writeObject("app_id", TableYoutubeItemFilterInput.this.app_id.value != null
                  ? TableYoutubeItemFilterInput.this.app_id.value.marshaller()
                  : null);
            }
            if (TableYoutubeItemFilterInput.this.pub_date.defined)
            {
               writer.writeObject("pub_date", TableYoutubeItemFilterInput.this.pub_date.value != null
                  ? TableYoutubeItemFilterInput.this.pub_date.value.marshaller()
                  : null);
            }
            if (TableYoutubeItemFilterInput.this.duration.defined)
            {
               writer.writeObject("duration", TableYoutubeItemFilterInput.this.duration.value != null
                  ? TableYoutubeItemFilterInput.this.duration.value.marshaller()
                  : null);
            }
            if (TableYoutubeItemFilterInput.this.image_url.defined)
            {
               writer.writeObject("image_url", TableYoutubeItemFilterInput.this.image_url.value != null
                  ? TableYoutubeItemFilterInput.this.image_url.value.marshaller()
                  : null);
            }
            if (TableYoutubeItemFilterInput.this.like_count.defined)
            {
               writer.writeObject("like_count", TableYoutubeItemFilterInput.this.like_count.value != null
                  ? TableYoutubeItemFilterInput.this.like_count.value.marshaller()
                  : null);
            }
            if (TableYoutubeItemFilterInput.this.view_count.defined)
            {
               writer.writeObject("view_count", TableYoutubeItemFilterInput.this.view_count.value != null
                  ? TableYoutubeItemFilterInput.this.view_count.value.marshaller()
                  : null);
            }
            if (TableYoutubeItemFilterInput.this.link.defined)
            {
               writer.writeObject("link", TableYoutubeItemFilterInput.this.link.value != null
                  ? TableYoutubeItemFilterInput.this.link.value.marshaller()
                  : null);
            }
            if (TableYoutubeItemFilterInput.this.source.defined)
            {
               writer.writeObject("source", TableYoutubeItemFilterInput.this.source.value != null
                  ? TableYoutubeItemFilterInput.this.source.value.marshaller()
                  : null);
            }
            if (TableYoutubeItemFilterInput.this.title.defined)
            {
               writer.writeObject("title", TableYoutubeItemFilterInput.this.title.value != null
                  ? TableYoutubeItemFilterInput.this.title.value.marshaller()
                  : null);
            }
         }
      };
   }
   
   public static final class Builder
   {
      /**
       * Every builder field starts absent, so build() with no setter calls yields an instance
       * whose marshaller writes an empty object.
       */
      private Input<TableStringFilterInput> app_id = Input.absent();
      
      private Input<TableIntFilterInput> pub_date = Input.absent();
      
      private Input<TableStringFilterInput> duration = Input.absent();
      
      private Input<TableStringFilterInput> image_url = Input.absent();
      
      private Input<TableIntFilterInput> like_count = Input.absent();
      
      private Input<TableIntFilterInput> view_count = Input.absent();
      
      private Input<TableStringFilterInput> link = Input.absent();
      
      private Input<TableStringFilterInput> source = Input.absent();
      
      private Input<TableStringFilterInput> title = Input.absent();
      
      Builder()
      {
      }
      
      /**
       * Input.fromNullable marks the field defined even when the argument is null, so passing null
       * here requests an explicit null rather than resetting to absent; no setter returns a field
       * to absent. Calling a setter twice keeps only the last value.
       */
      public Builder app_id(@Nullable TableStringFilterInput app_id)
      {
         this.app_id = Input.fromNullable(app_id);
         return this;
      }
      
      public Builder pub_date(@Nullable TableIntFilterInput pub_date)
      {
         this.pub_date = Input.fromNullable(pub_date);
         return this;
      }
      
      public Builder duration(@Nullable TableStringFilterInput duration)
      {
         this.duration = Input.fromNullable(duration);
         return this;
      }
      
      public Builder image_url(@Nullable TableStringFilterInput image_url)
      {
         this.image_url = Input.fromNullable(image_url);
         return this;
      }
      
      public Builder like_count(@Nullable TableIntFilterInput like_count)
      {
         this.like_count = Input.fromNullable(like_count);
         return this;
      }
      
      public Builder view_count(@Nullable TableIntFilterInput view_count)
      {
         this.view_count = Input.fromNullable(view_count);
         return this;
      }
      
      public Builder link(@Nullable TableStringFilterInput link)
      {
         this.link = Input.fromNullable(link);
         return this;
      }
      
      public Builder source(@Nullable TableStringFilterInput source)
      {
         this.source = Input.fromNullable(source);
         return this;
      }
      
      public Builder title(@Nullable TableStringFilterInput title)
      {
         this.title = Input.fromNullable(title);
         return this;
      }
      
      /**
       * Passes the builder's current wrappers to the new instance; later setter calls replace the
       * builder's references rather than changing the wrappers, so an instance already built is
       * not affected.
       */
      public TableYoutubeItemFilterInput build()
      {
         return new TableYoutubeItemFilterInput(this.app_id, this.pub_date, this.duration, this.image_url, this.like_count, this.view_count, this.link, this.source, this.title);
      }
   }
}
