/*
 * Builds an optional filter for Facebook item queries as a GraphQL input object, where each of the
 * eight fields is wrapped in an Apollo Input. The Builder starts every field as Input.absent().
 * Each setter replaces one field with Input.fromNullable(value), and build passes all eight
 * wrappers to the package-private constructor. marshaller writes only the defined fields, each as
 * a nested object through that filter's own marshaller, or as an explicit null when its value is
 * null. A field left unset is omitted, while a field set to null is sent as null.
 */
package type;

import com.apollographql.apollo.api.Input;
import com.apollographql.apollo.api.InputFieldMarshaller;
import com.apollographql.apollo.api.InputFieldWriter;
import com.apollographql.apollo.api.InputType;

import java.io.IOException;

import javax.annotation.Nullable;

public final class TableFacebookItemFilterInput implements InputType {
  /**
   * An absent wrapper keeps the field out of the request; a defined wrapper with a null value
   * sends an explicit null.
   */
  private final Input<TableStringFilterInput> app_id;

  /**
   * pub_date, like_count and comment_count use the integer filter type; the other five fields use
   * the string filter type.
   */
  private final Input<TableIntFilterInput> pub_date;

  private final Input<TableStringFilterInput> caption;

  private final Input<TableStringFilterInput> source;

  private final Input<TableStringFilterInput> link;

  private final Input<TableStringFilterInput> image_url;

  private final Input<TableIntFilterInput> like_count;

  private final Input<TableIntFilterInput> comment_count;

  /**
   * Package-private, so callers build instances through builder() and build(). The wrappers are
   * stored as given.
   */
  TableFacebookItemFilterInput(Input<TableStringFilterInput> app_id, Input<TableIntFilterInput> pub_date,
      Input<TableStringFilterInput> caption, Input<TableStringFilterInput> source,
      Input<TableStringFilterInput> link, Input<TableStringFilterInput> image_url,
      Input<TableIntFilterInput> like_count, Input<TableIntFilterInput> comment_count) {
    this.app_id = app_id;
    this.pub_date = pub_date;
    this.caption = caption;
    this.source = source;
    this.link = link;
    this.image_url = image_url;
    this.like_count = like_count;
    this.comment_count = comment_count;
  }

  /**
   * The getters return the wrapped value, which is null both when the field is absent and when it
   * was set to null, so they cannot tell the two apart.
   */
  @Nullable
  public TableStringFilterInput app_id() {
    return this.app_id.value;
  }

  @Nullable
  public TableIntFilterInput pub_date() {
    return this.pub_date.value;
  }

  @Nullable
  public TableStringFilterInput caption() {
    return this.caption.value;
  }

  @Nullable
  public TableStringFilterInput source() {
    return this.source.value;
  }

  @Nullable
  public TableStringFilterInput link() {
    return this.link.value;
  }

  @Nullable
  public TableStringFilterInput image_url() {
    return this.image_url.value;
  }

  @Nullable
  public TableIntFilterInput like_count() {
    return this.like_count.value;
  }

  @Nullable
  public TableIntFilterInput comment_count() {
    return this.comment_count.value;
  }

  public static Builder builder() {
    return new Builder();
  }

  @Override
  public InputFieldMarshaller marshaller() {
    return new InputFieldMarshaller() {
      @Override
      public void marshal(InputFieldWriter writer) throws IOException {
        // Fields whose wrapper is not defined are skipped entirely. For example, a builder with
        // only caption set writes a single caption entry.
        if (TableFacebookItemFilterInput.this.app_id.defined) {
          // A nested filter is written by delegating to its own marshaller. A defined field whose
          // value is null is written as null.
          writer.writeObject("app_id", TableFacebookItemFilterInput.this.app_id.value != null ? TableFacebookItemFilterInput.this.app_id.value.marshaller() : null);
        }
        if (TableFacebookItemFilterInput.this.pub_date.defined) {
          writer.writeObject("pub_date", TableFacebookItemFilterInput.this.pub_date.value != null ? TableFacebookItemFilterInput.this.pub_date.value.marshaller() : null);
        }
        if (TableFacebookItemFilterInput.this.caption.defined) {
          writer.writeObject("caption", TableFacebookItemFilterInput.this.caption.value != null ? TableFacebookItemFilterInput.this.caption.value.marshaller() : null);
        }
        if (TableFacebookItemFilterInput.this.source.defined) {
          writer.writeObject("source", TableFacebookItemFilterInput.this.source.value != null ? TableFacebookItemFilterInput.this.source.value.marshaller() : null);
        }
        if (TableFacebookItemFilterInput.this.link.defined) {
          writer.writeObject("link", TableFacebookItemFilterInput.this.link.value != null ? TableFacebookItemFilterInput.this.link.value.marshaller() : null);
        }
        if (TableFacebookItemFilterInput.this.image_url.defined) {
          writer.writeObject("image_url", TableFacebookItemFilterInput.this.image_url.value != null ? TableFacebookItemFilterInput.this.image_url.value.marshaller() : null);
        }
        if (TableFacebookItemFilterInput.this.like_count.defined) {
          writer.writeObject("like_count", TableFacebookItemFilterInput.this.like_count.value != null ? TableFacebookItemFilterInput.this.like_count.value.marshaller() : null);
        }
        if (TableFacebookItemFilterInput.this.comment_count.defined) {
          writer.writeObject("comment_count", TableFacebookItemFilterInput.this.comment_count.value != null ? TableFacebookItemFilterInput.this.comment_count.value.marshaller() : null);
        }
      }
    };
  }

  /**
   * Mutable. Each setter replaces a field's wrapper, so setter calls made after build do not
   * affect objects already built.
   */
  public static final class Builder {
    private Input<TableStringFilterInput> app_id = Input.absent();

    private Input<TableIntFilterInput> pub_date = Input.absent();

    private Input<TableStringFilterInput> caption = Input.absent();

    private Input<TableStringFilterInput> source = Input.absent();

    private Input<TableStringFilterInput> link = Input.absent();

    private Input<TableStringFilterInput> image_url = Input.absent();

    private Input<TableIntFilterInput> like_count = Input.absent();

    private Input<TableIntFilterInput> comment_count = Input.absent();

    /**
     * Package-private; get a Builder through TableFacebookItemFilterInput.builder().
     */
    Builder() {
    }

    /**
     * Passing null marks the field as defined with a null value, so the marshaller writes null
     * instead of leaving the field out.
     */
    public Builder app_id(@Nullable TableStringFilterInput app_id) {
      this.app_id = Input.fromNullable(app_id);
      return this;
    }

    public Builder pub_date(@Nullable TableIntFilterInput pub_date) {
      this.pub_date = Input.fromNullable(pub_date);
      return this;
    }

    public Builder caption(@Nullable TableStringFilterInput caption) {
      this.caption = Input.fromNullable(caption);
      return this;
    }

    public Builder source(@Nullable TableStringFilterInput source) {
      this.source = Input.fromNullable(source);
      return this;
    }

    public Builder link(@Nullable TableStringFilterInput link) {
      this.link = Input.fromNullable(link);
      return this;
    }

    public Builder image_url(@Nullable TableStringFilterInput image_url) {
      this.image_url = Input.fromNullable(image_url);
      return this;
    }

    public Builder like_count(@Nullable TableIntFilterInput like_count) {
      this.like_count = Input.fromNullable(like_count);
      return this;
    }

    public Builder comment_count(@Nullable TableIntFilterInput comment_count) {
      this.comment_count = Input.fromNullable(comment_count);
      return this;
    }

    /**
     * Fields never set stay Input.absent() and are left out when marshalled.
     */
    public TableFacebookItemFilterInput build() {
      return new TableFacebookItemFilterInput(app_id, pub_date, caption, source, link, image_url, like_count, comment_count);
    }
  }
}
