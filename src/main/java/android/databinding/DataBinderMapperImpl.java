package android.databinding;

/** What the data-binding compiler generates beside the app's own mapper: DataBindingUtil instantiates it. */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.vallatia.supernest.DataBinderMapperImpl());
    }
}
