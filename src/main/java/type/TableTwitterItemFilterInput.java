/*
 * Builds an optional filter for Twitter item queries as a GraphQL input object with eight fields,
 * each wrapped in an Apollo Input. Every Builder field starts as Input.absent(). A setter replaces
 * one field with Input.fromNullable(value), and build hands all eight wrappers to the
 * package-private constructor in declaration order. marshaller writes only defined fields, in that
 * same order, each as a nested object produced by its filter's marshaller or as an explicit null.
 * A field that was never set is left out of the request, while one set to null is sent as null.
 */
package type;

import com.apollographql.apollo.api.Input;
import com.apollographql.apollo.api.InputFieldMarshaller;
import com.apollographql.apollo.api.InputFieldWriter;
import com.apollographql.apollo.api.InputType;

import java.io.IOException;

import javax.annotation.Nullable;

public final class TableTwitterItemFilterInput implements InputType {
  /**
   * An absent wrapper leaves the field out of the request; a defined wrapper with a null value
   * sends null.
   */
  private final Input<TableStringFilterInput> app_id;

  /**
   * created_at, favorite_count and retweet_count use the integer filter type; the other five
   * fields use the string filter type.
   */
  private final Input<TableIntFilterInput> created_at;

  private final Input<TableIntFilterInput> favorite_count;

  private final Input<TableIntFilterInput> retweet_count;

  private final Input<TableStringFilterInput> image_url;

  private final Input<TableStringFilterInput> user;

  private final Input<TableStringFilterInput> link;

  private final Input<TableStringFilterInput> text;

  /**
   * Package-private, so instances come from builder() and build(). The constructor stores the
   * eight wrappers unchanged.
   */
  TableTwitterItemFilterInput(Input<TableStringFilterInput> app_id, Input<TableIntFilterInput> created_at,
      Input<TableIntFilterInput> favorite_count, Input<TableIntFilterInput> retweet_count,
      Input<TableStringFilterInput> image_url, Input<TableStringFilterInput> user,
      Input<TableStringFilterInput> link, Input<TableStringFilterInput> text) {
    this.app_id = app_id;
    this.created_at = created_at;
    this.favorite_count = favorite_count;
    this.retweet_count = retweet_count;
    this.image_url = image_url;
    this.user = user;
    this.link = link;
    this.text = text;
  }

  /**
   * Each getter unwraps its field and returns null whether the field was absent or explicitly set
   * to null.
   */
  @Nullable
  public TableStringFilterInput app_id() {
    return this.app_id.value;
  }

  @Nullable
  public TableIntFilterInput created_at() {
    return this.created_at.value;
  }

  @Nullable
  public TableIntFilterInput favorite_count() {
    return this.favorite_count.value;
  }

  @Nullable
  public TableIntFilterInput retweet_count() {
    return this.retweet_count.value;
  }

  @Nullable
  public TableStringFilterInput image_url() {
    return this.image_url.value;
  }

  @Nullable
  public TableStringFilterInput user() {
    return this.user.value;
  }

  @Nullable
  public TableStringFilterInput link() {
    return this.link.value;
  }

  @Nullable
  public TableStringFilterInput text() {
    return this.text.value;
  }

  public static Builder builder() {
    return new Builder();
  }

  @Override
  public InputFieldMarshaller marshaller() {
    return new InputFieldMarshaller() {
      @Override
      public void marshal(InputFieldWriter writer) throws IOException {
        // Fields that were never set are skipped. For example, a filter built with only user and
        // text writes exactly those two entries.
        if (TableTwitterItemFilterInput.this.app_id.defined) {
          // The nested filter writes itself through its own marshaller. A defined field holding
          // null is written as null.
          writer.writeObject("app_id", TableTwitterItemFilterInput.this.app_id.value != null ? TableTwitterItemFilterInput.this.app_id.value.marshaller() : null);
        }
        if (TableTwitterItemFilterInput.this.created_at.defined) {
          writer.writeObject("created_at", TableTwitterItemFilterInput.this.created_at.value != null ? TableTwitterItemFilterInput.this.created_at.value.marshaller() : null);
        }
        if (TableTwitterItemFilterInput.this.favorite_count.defined) {
          writer.writeObject("favorite_count", TableTwitterItemFilterInput.this.favorite_count.value != null ? TableTwitterItemFilterInput.this.favorite_count.value.marshaller() : null);
        }
        if (TableTwitterItemFilterInput.this.retweet_count.defined) {
          writer.writeObject("retweet_count", TableTwitterItemFilterInput.this.retweet_count.value != null ? TableTwitterItemFilterInput.this.retweet_count.value.marshaller() : null);
        }
        if (TableTwitterItemFilterInput.this.image_url.defined) {
          writer.writeObject("image_url", TableTwitterItemFilterInput.this.image_url.value != null ? TableTwitterItemFilterInput.this.image_url.value.marshaller() : null);
        }
        if (TableTwitterItemFilterInput.this.user.defined) {
          writer.writeObject("user", TableTwitterItemFilterInput.this.user.value != null ? TableTwitterItemFilterInput.this.user.value.marshaller() : null);
        }
        if (TableTwitterItemFilterInput.this.link.defined) {
          writer.writeObject("link", TableTwitterItemFilterInput.this.link.value != null ? TableTwitterItemFilterInput.this.link.value.marshaller() : null);
        }
        if (TableTwitterItemFilterInput.this.text.defined) {
          writer.writeObject("text", TableTwitterItemFilterInput.this.text.value != null ? TableTwitterItemFilterInput.this.text.value.marshaller() : null);
        }
      }
    };
  }

  /**
   * Mutable. Setters swap in new wrappers, so changes made after build leave already built filters
   * unchanged.
   */
  public static final class Builder {
    private Input<TableStringFilterInput> app_id = Input.absent();

    private Input<TableIntFilterInput> created_at = Input.absent();

    private Input<TableIntFilterInput> favorite_count = Input.absent();

    private Input<TableIntFilterInput> retweet_count = Input.absent();

    private Input<TableStringFilterInput> image_url = Input.absent();

    private Input<TableStringFilterInput> user = Input.absent();

    private Input<TableStringFilterInput> link = Input.absent();

    private Input<TableStringFilterInput> text = Input.absent();

    /**
     * Package-private; get a Builder through TableTwitterItemFilterInput.builder().
     */
    Builder() {
    }

    /**
     * A null argument defines the field with a null value, which the marshaller writes as null
     * instead of omitting it.
     */
    public Builder app_id(@Nullable TableStringFilterInput app_id) {
      this.app_id = Input.fromNullable(app_id);
      return this;
    }

    public Builder created_at(@Nullable TableIntFilterInput created_at) {
      this.created_at = Input.fromNullable(created_at);
      return this;
    }

    public Builder favorite_count(@Nullable TableIntFilterInput favorite_count) {
      this.favorite_count = Input.fromNullable(favorite_count);
      return this;
    }

    public Builder retweet_count(@Nullable TableIntFilterInput retweet_count) {
      this.retweet_count = Input.fromNullable(retweet_count);
      return this;
    }

    public Builder image_url(@Nullable TableStringFilterInput image_url) {
      this.image_url = Input.fromNullable(image_url);
      return this;
    }

    public Builder user(@Nullable TableStringFilterInput user) {
      this.user = Input.fromNullable(user);
      return this;
    }

    public Builder link(@Nullable TableStringFilterInput link) {
      this.link = Input.fromNullable(link);
      return this;
    }

    public Builder text(@Nullable TableStringFilterInput text) {
      this.text = Input.fromNullable(text);
      return this;
    }

    /**
     * The argument order must match the constructor's parameters, because fields of the same
     * filter type could be swapped without a compile error.
     */
    public TableTwitterItemFilterInput build() {
      return new TableTwitterItemFilterInput(app_id, created_at, favorite_count, retweet_count, image_url, user, link, text);
    }
  }
}
