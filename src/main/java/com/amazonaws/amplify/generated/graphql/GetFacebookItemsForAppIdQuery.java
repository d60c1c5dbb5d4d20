/*
 * Builds a GraphQL query that asks for one app's Facebook items by app_id and turns the JSON
 * answer into typed Java objects. A caller gets an instance through builder(), sets app_id and
 * calls build(). The query then holds app_id in a Variables object, which the Apollo client writes
 * out under the name the query text declares. On the way back, responseFieldMapper() gives the
 * client a Data.Mapper, which reads the list field and hands each element to the item Mapper. Both
 * mappers find fields by position in their $responseFields arrays, so each array and its map
 * method must keep the same order.
 */
package com.amazonaws.amplify.generated.graphql;

import com.apollographql.apollo.api.InputFieldMarshaller;
import com.apollographql.apollo.api.InputFieldWriter;
import com.apollographql.apollo.api.Operation;
import com.apollographql.apollo.api.OperationName;
import com.apollographql.apollo.api.Query;
import com.apollographql.apollo.api.ResponseField;
import com.apollographql.apollo.api.ResponseFieldMapper;
import com.apollographql.apollo.api.ResponseFieldMarshaller;
import com.apollographql.apollo.api.ResponseReader;

import java.io.IOException;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Query for the Facebook posts of one app. The server answers with the fields named in the
 * document; the mapper reads them back by the same names.
 */
public final class GetFacebookItemsForAppIdQuery implements Query<GetFacebookItemsForAppIdQuery.Data, GetFacebookItemsForAppIdQuery.Data, GetFacebookItemsForAppIdQuery.Variables> {
  /**
   * The variable $app_id and the field names listed here must match the key written in
   * Variables.marshaller and the names in both $responseFields arrays; renaming one side alone
   * leaves the variable unbound or the answer's field unread.
   */
  public static final String OPERATION_DEFINITION = "query GetFacebookItemsForAppId($app_id: String!) {\n"
      + "  getFacebookItemsForAppId(app_id: $app_id) {\n"
      + "    pub_date\n"
      + "    caption\n"
      + "    source\n"
      + "    link\n"
      + "    image_url\n"
      + "    like_count\n"
      + "    comment_count\n"
      + "  }\n"
      + "}";

  /**
   * One shared instance serves every query object, since the name does not depend on app_id.
   */
  private static final OperationName OPERATION_NAME = new OperationName() {
    @Override
    public String name() {
      return "GetFacebookItemsForAppId";
    }
  };

  private final Variables variables;

  /**
   * Package-private, so instances come from Builder.
   */
  GetFacebookItemsForAppIdQuery(@Nonnull String app_id) {
    this.variables = new Variables(app_id);
  }

  /**
   * Returns the same constant for every instance whatever app_id was given, so it belongs to the
   * operation, not to one request.
   */
  @Override
  public String operationId() {
    return "9ec848a51bddc73e32a3e65bf5096c3a7d6e0bb7621262d2639ecc7c1ba4a282";
  }

  @Override
  public String queryDocument() {
    return OPERATION_DEFINITION;
  }

  @Override
  public Variables variables() {
    return variables;
  }

  /**
   * Each call makes a new Data.Mapper, which in turn makes its own item Mapper.
   */
  @Override
  public ResponseFieldMapper<Data> responseFieldMapper() {
    return new Data.Mapper();
  }

  @Override
  public Data wrapData(Data data) {
    // Data is both the raw and the wrapped result type in the Query declaration, so the value
    // passes through unchanged.
    return data;
  }

  @Override
  public OperationName name() {
    return OPERATION_NAME;
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * build() reads app_id as it stands at that moment, so calling app_id twice keeps the last value
   * and one Builder can build several queries; nothing here checks the value before it is passed
   * on.
   */
  public static final class Builder {
    private String app_id;

    Builder() {
    }

    public Builder app_id(@Nonnull String app_id) {
      this.app_id = app_id;
      return this;
    }

    public GetFacebookItemsForAppIdQuery build() {
      return new GetFacebookItemsForAppIdQuery(app_id);
    }
  }

  /**
   * Holds the one input value for the whole life of the query, so a built query's app_id cannot
   * change.
   */
  public static final class Variables extends Operation.Variables {
    private final @Nonnull String app_id;

    Variables(@Nonnull String app_id) {
      this.app_id = app_id;
    }

    /**
     * Writes app_id, the query's only variable.
     */
    @Override
    public InputFieldMarshaller marshaller() {
      return new InputFieldMarshaller() {
        @Override
        public void marshal(InputFieldWriter writer) throws IOException {
          writer.writeString("app_id", app_id);
        }
      };
    }
  }

  public static class Data implements Operation.Data {
    /**
     * A single entry for the top-level list, with equal response and field names, no arguments and
     * the optional flag set, so a null list is accepted.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forList("getFacebookItemsForAppId", "getFacebookItemsForAppId", null, true, null)
    };

    final @Nullable List<GetFacebookItemsForAppId> getFacebookItemsForAppId;

    public Data(@Nullable List<GetFacebookItemsForAppId> getFacebookItemsForAppId) {
      this.getFacebookItemsForAppId = getFacebookItemsForAppId;
    }

    /**
     * Null when the server answered null for the list.
     */
    public @Nullable List<GetFacebookItemsForAppId> getFacebookItemsForAppId() {
      return this.getFacebookItemsForAppId;
    }

    /**
     * The app keeps no normalized cache, so the data is never written back.
     */
    @Override
    public ResponseFieldMarshaller marshaller() {
      throw new UnsupportedOperationException();
    }

    public static final class Mapper implements ResponseFieldMapper<Data> {
      /**
       * Made once per Data.Mapper and reused for every element of the list.
       */
      final GetFacebookItemsForAppId.Mapper getFacebookItemsForAppIdFieldMapper = new GetFacebookItemsForAppId.Mapper();

      @Override
      public Data map(ResponseReader reader) {
        // readList walks the JSON array; for each element the ListReader asks for a nested object,
        // and the ObjectReader passes that object's reader to the item mapper, so each element
        // becomes one GetFacebookItemsForAppId.
        final List<GetFacebookItemsForAppId> getFacebookItemsForAppId = reader.readList($responseFields[0], new ResponseReader.ListReader<GetFacebookItemsForAppId>() {
          @Override
          public GetFacebookItemsForAppId read(ResponseReader.ListItemReader listItemReader) {
            return listItemReader.readObject(new ResponseReader.ObjectReader<GetFacebookItemsForAppId>() {
              @Override
              public GetFacebookItemsForAppId read(ResponseReader reader) {
                return getFacebookItemsForAppIdFieldMapper.map(reader);
              }
            });
          }
        });
        return new Data(getFacebookItemsForAppId);
      }
    }
  }

  /**
   * One item of the answer. Nullable fields are null when the server left them out or sent null.
   */
  public static class GetFacebookItemsForAppId {
    /**
     * Only pub_date is marked non-optional; Mapper reads these entries by index, so index 0 must
     * stay pub_date, 5 like_count and 6 comment_count.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forInt("pub_date", "pub_date", null, false, null),
      ResponseField.forString("caption", "caption", null, true, null),
      ResponseField.forString("source", "source", null, true, null),
      ResponseField.forString("link", "link", null, true, null),
      ResponseField.forString("image_url", "image_url", null, true, null),
      ResponseField.forInt("like_count", "like_count", null, true, null),
      ResponseField.forInt("comment_count", "comment_count", null, true, null)
    };

    final int pub_date;

    final @Nullable String caption;

    final @Nullable String source;

    final @Nullable String link;

    final @Nullable String image_url;

    final @Nullable Integer like_count;

    final @Nullable Integer comment_count;

    public GetFacebookItemsForAppId(int pub_date, @Nullable String caption, @Nullable String source, @Nullable String link, @Nullable String image_url, @Nullable Integer like_count, @Nullable Integer comment_count) {
      this.pub_date = pub_date;
      this.caption = caption;
      this.source = source;
      this.link = link;
      this.image_url = image_url;
      this.like_count = like_count;
      this.comment_count = comment_count;
    }

    public int pub_date() {
      return this.pub_date;
    }

    public @Nullable String caption() {
      return this.caption;
    }

    public @Nullable String source() {
      return this.source;
    }

    public @Nullable String link() {
      return this.link;
    }

    public @Nullable String image_url() {
      return this.image_url;
    }

    public @Nullable Integer like_count() {
      return this.like_count;
    }

    public @Nullable Integer comment_count() {
      return this.comment_count;
    }

    public static final class Mapper implements ResponseFieldMapper<GetFacebookItemsForAppId> {
      @Override
      public GetFacebookItemsForAppId map(ResponseReader reader) {
        // readInt yields an Integer; storing it in an int unboxes it, so a null pub_date in the
        // answer throws NullPointerException here instead of producing an item.
        final int pub_date = reader.readInt($responseFields[0]);
        final String caption = reader.readString($responseFields[1]);
        final String source = reader.readString($responseFields[2]);
        final String link = reader.readString($responseFields[3]);
        final String image_url = reader.readString($responseFields[4]);
        // Kept as Integer, so a missing count stays null rather than turning into 0.
        final Integer like_count = reader.readInt($responseFields[5]);
        final Integer comment_count = reader.readInt($responseFields[6]);
        return new GetFacebookItemsForAppId(pub_date, caption, source, link, image_url, like_count, comment_count);
      }
    }
  }
}
